// Stand-in for Epson ePOS2 SDK's ReceiveListener: told the result of a Printer.sendData.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
