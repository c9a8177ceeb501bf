// Stand-in for the net.posprinter SDK's DataForSendToPrinterPos80: builds the ESC/POS command
// bytes of an 80 mm receipt printer.
package net.posprinter.utils;

import java.nio.charset.Charset;

public class DataForSendToPrinterPos80 {
    private static final byte ESC = 0x1B, GS = 0x1D, LF = 0x0A;

    /** ESC @ */
    public static byte[] initializePrinter() {
        return new byte[]{ESC, '@'};
    }

    /** ESC a n: 0 left, 1 centre, 2 right */
    public static byte[] selectAlignment(int n) {
        return new byte[]{ESC, 'a', (byte) n};
    }

    /** GS V m n: cut mode m (65/66: feed n lines, then cut) */
    public static byte[] selectCutPagerModerAndCutPager(int m, int n) {
        return new byte[]{GS, 'V', (byte) m, (byte) n};
    }

    /** LF */
    public static byte[] printAndFeedLine() {
        return new byte[]{LF};
    }

    /** GS ( k, QR function 167: module size n */
    public static byte[] SetsTheSizeOfTheQRCodeSymbolModule(int n) {
        return new byte[]{GS, '(', 'k', 3, 0, '1', 'C', (byte) n};
    }

    /** GS ( k, QR function 169: error correction level n */
    public static byte[] SetsTheErrorCorrectionLevelForQRCodeSymbol(int n) {
        return new byte[]{GS, '(', 'k', 3, 0, '1', 'E', (byte) n};
    }

    /** GS ( k, QR function 180: store the data; pL pH = data length + 3 */
    public static byte[] StoresSymbolDataInTheQRCodeSymbolStorageArea(String code) {
        byte[] data = code.getBytes(Charset.forName("UTF-8"));
        int len = data.length + 3;
        byte[] out = new byte[8 + data.length];
        byte[] head = {GS, '(', 'k', (byte) (len & 0xFF), (byte) (len >> 8), '1', 'P', '0'};
        System.arraycopy(head, 0, out, 0, 8);
        System.arraycopy(data, 0, out, 8, data.length);
        return out;
    }

    /** GS ( k, QR function 181: print the stored symbol */
    public static byte[] PrintsTheQRCodeSymbolDataInTheSymbolStorageArea() {
        return new byte[]{GS, '(', 'k', 3, 0, '1', 'Q', '0'};
    }
}
