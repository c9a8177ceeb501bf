// Stand-in for the net.posprinter SDK's IMyBinder: what PosprinterService's binder offers.
package net.posprinter.posprinterface;

import android.content.Context;

public interface IMyBinder {
    void connectUsbPort(Context context, String usbPath, UiExecute execute);

    void writeDataByYouself(UiExecute execute, ProcessData processData);
}
