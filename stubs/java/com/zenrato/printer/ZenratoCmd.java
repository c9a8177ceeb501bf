// Stand-in for the Zenrato printer SDK's ZenratoCmd (no registry serves that SDK): ESC/POS command bytes.
package com.zenrato.printer;

/** ESC/POS commands of the Zenrato Bluetooth printer. */
public class ZenratoCmd {

    /** ESC @: clear the buffer and reset the printer. */
    public static byte[] initPrinter() {
        return new byte[]{0x1B, 0x40};
    }

    /** ESC d 3: print the buffer and feed three lines, so the last line clears the tear bar. */
    public static byte[] printData() {
        return new byte[]{0x1B, 0x64, 0x03};
    }

    /** ESC a n: 0 left, 1 centre, 2 right. */
    public static byte[] setTextAlign(int align) {
        return new byte[]{0x1B, 0x61, (byte) align};
    }

    /**
     * ESC E (bold), ESC - (underline), GS B (white on black) and GS ! (character size); width and
     * height are magnifications 1..8.
     */
    public static byte[] setTextStyle(boolean bold, boolean underline, boolean reverse, int width, int height) {
        return new byte[]{
                0x1B, 0x45, (byte) (bold ? 1 : 0),
                0x1B, 0x2D, (byte) (underline ? 1 : 0),
                0x1D, 0x42, (byte) (reverse ? 1 : 0),
                0x1D, 0x21, (byte) (((width - 1) & 0x07) << 4 | ((height - 1) & 0x07))};
    }
}
