// Stand-in for Epson ePOS2 SDK's PrinterStatusInfo: the status a Printer reports. Apart from
// connection and online, it always reports a printer with no fault (cover shut, paper present,
// no error, full battery).
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int connection;
    private final int online;

    PrinterStatusInfo(int connection, int online) {
        this.connection = connection;
        this.online = online;
    }

    public int getConnection() { return connection; }
    public int getOnline() { return online; }
    public int getCoverOpen() { return Printer.FALSE; }
    public int getPaper() { return 0; } // paper OK
    public int getPaperFeed() { return Printer.FALSE; }
    public int getPanelSwitch() { return 0; } // switch off
    public int getErrorStatus() { return 0; } // no error
    public int getAutoRecoverError() { return 0; } // none
    public int getBatteryLevel() { return 6; } // full
}
