package com.daldedor.foodiisoft.printer.mini_printer;

/**
 * ESC/POS commands of the mini (58 mm) Bluetooth printer. The arrays are shared: callers set
 * the argument byte of ESC_Align (index 2: 0 left, 1 centre, 2 right) before sending it.
 */
public class Command {
    /** ESC @: clear the buffer and reset the printer. */
    public static final byte[] ESC_Init = {0x1B, 0x40};
    /** LF: print the buffer and feed one line. */
    public static final byte[] LF = {0x0A};
    /** ESC a n: justification. */
    public static byte[] ESC_Align = {0x1B, 0x61, 0x00};
    /** GS V 66 0: feed to the cutter and cut. */
    public static final byte[] GS_V_m_n = {0x1D, 0x56, 0x42, 0x00};
}
