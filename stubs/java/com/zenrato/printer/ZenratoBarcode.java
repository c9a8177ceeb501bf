// Stand-in for the Zenrato printer SDK's ZenratoBarcode (no registry serves that SDK): QR code command bytes.
package com.zenrato.printer;

/** 2D barcode commands of the Zenrato printer. */
public class ZenratoBarcode {

    /**
     * ESC Z v e m dL dH d...: a QR code of data. version 0 lets the printer pick the symbol size;
     * errorCorrection is 'L', 'M', 'Q' or 'H'; moduleSize is in dots.
     */
    public static byte[] create2DBarcodeQRCode(int version, byte errorCorrection, int moduleSize, byte[] data) {
        byte[] cmd = new byte[7 + data.length];
        cmd[0] = 0x1B;
        cmd[1] = 0x5A;
        cmd[2] = (byte) version;
        cmd[3] = errorCorrection;
        cmd[4] = (byte) moduleSize;
        cmd[5] = (byte) (data.length & 0xFF);
        cmd[6] = (byte) ((data.length >> 8) & 0xFF);
        System.arraycopy(data, 0, cmd, 7, data.length);
        return cmd;
    }
}
