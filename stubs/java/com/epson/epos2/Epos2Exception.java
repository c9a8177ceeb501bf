// Stand-in for Epson ePOS2 SDK's Epos2Exception: thrown when a printer or discovery call cannot be done.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public Epos2Exception(String message) {
        super(message);
    }
}
