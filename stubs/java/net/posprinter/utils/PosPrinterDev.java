// Stand-in for the net.posprinter SDK's PosPrinterDev: only its port type enum is used.
package net.posprinter.utils;

public class PosPrinterDev {
    public enum PortType { USB }
}
