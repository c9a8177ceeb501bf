package com.daldedor.foodiisoft.printer.mini_printer;

import java.nio.charset.Charset;

/** ESC/POS commands with arguments for the mini printer. */
public class PrinterCommand {

    /** ESC J n: print the buffer and feed n dots (0..255). */
    public static byte[] POS_Set_PrtAndFeedPaper(int feedAmount) {
        return new byte[]{0x1B, 0x4A, (byte) feedAmount};
    }

    /**
     * ESC Z v e m dL dH d...: prints str (GBK, as the receipt text) as a QR code. nVersion 0
     * picks the symbol size by itself; nErrorCorrectionLevel 0..3 is L, M, Q, H; nMagnification
     * is the module size in dots.
     */
    public static byte[] getBarCommand(String str, int nVersion, int nErrorCorrectionLevel, int nMagnification) {
        byte[] data = str.getBytes(Charset.forName("GBK"));
        byte[] cmd = new byte[7 + data.length];
        cmd[0] = 0x1B;
        cmd[1] = 0x5A;
        cmd[2] = (byte) nVersion;
        cmd[3] = (byte) nErrorCorrectionLevel;
        cmd[4] = (byte) nMagnification;
        cmd[5] = (byte) (data.length & 0xFF);
        cmd[6] = (byte) ((data.length >> 8) & 0xFF);
        System.arraycopy(data, 0, cmd, 7, data.length);
        return cmd;
    }
}
