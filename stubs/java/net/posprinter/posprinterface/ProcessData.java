// Stand-in for the net.posprinter SDK's ProcessData: supplies the command bytes of one print job.
package net.posprinter.posprinterface;

import java.util.List;

public interface ProcessData {
    List<byte[]> processDataBeforeSend();
}
