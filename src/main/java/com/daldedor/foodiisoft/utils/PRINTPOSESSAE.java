/*
 * Sends a formatted receipt to the USB printer whose interface, connection and endpoint are held
 * in static fields of CashierHome. It also builds a readable device name from the build
 * properties. print claims the interface on the caller's thread. A new thread then sends a fixed
 * sequence of command arrays and text: a centred bold heading, a bold subheading, the body in
 * normal weight, a bold footer, and finally the paper cut.
 */
package com.daldedor.foodiisoft.utils;

import android.os.Build;
import android.text.TextUtils;

import com.daldedor.foodiisoft.activities.CashierHome;

public class PRINTPOSESSAE {


    /**
     * All four strings must be non-null, because each is converted with getBytes before any check.
     * If any of the three CashierHome fields is null, nothing is sent and the caller gets no
     * signal.
     */
    public static void print(String heading, String printData, String footer, String subheading) {
        // The strings are encoded with the platform default charset here, on the caller's thread,
        // so the runnable can capture them as final arrays.
        final byte[] dataBytes = printData.getBytes();
        final byte[] headerBytes = heading.getBytes();
        final byte[] footerBytes = footer.getBytes();
        final byte[] subHeadingBytes = subheading.getBytes();


        if (CashierHome.mInterface != null && CashierHome.mConnection != null && CashierHome.forceCLaim != null) {

            // The claim is made before the thread starts, so the interface is already claimed when
            // the first transfer runs.
            CashierHome.mConnection.claimInterface(CashierHome.mInterface, CashierHome.forceCLaim);

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The command arrays are rebuilt for every print and are local to this thread.
                    byte[] cut_paper = new byte[]{0x1D, 0x56, 0x41, 0x10};
                    byte[] cmd_fontAlign = new byte[]{27, 97, 49};        // align center
                    byte[] cmd_fontSizeHeading = new byte[]{29, 33, 17};
                    byte[] cmd_fontSizeLower = new byte[]{29, 33, 0};
                    byte[] cmd_fontSizeMedium = new byte[]{29, 33, 1};
                    byte[] cmd_fontBold = new byte[]{27, 71, 1};
                    byte[] cmd_fontNormal = new byte[]{27, 71, 0};

                    // Concurrent prints would mix their bytes, so one receipt is sent at a time.
                    synchronized (PRINTPOSESSAE.class) {
                        // Each mode command stays in effect until another changes it, so the order
                        // matters: alignment is sent once and keeps every later block centred. The
                        // final argument 0 is the transfer timeout, which UsbDeviceConnection
                        // treats as no limit, so a stalled printer blocks this thread but not the
                        // caller.
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontAlign, cmd_fontAlign.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontSizeHeading, cmd_fontSizeHeading.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontBold, cmd_fontBold.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, headerBytes, headerBytes.length, 0);

                        // Bold is sent again before the subheading, even though the heading
                        // already turned it on.
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontSizeMedium, cmd_fontSizeMedium.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontBold, cmd_fontBold.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, subHeadingBytes, subHeadingBytes.length, 0);

                        // The body switches to cmd_fontSizeLower and cmd_fontNormal, so a bold
                        // body needs markup inside printData itself.
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontSizeLower, cmd_fontSizeLower.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontNormal, cmd_fontNormal.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, dataBytes, dataBytes.length, 0);


                        // Only bold is re-enabled here; size is not changed, so the footer prints
                        // at the body's cmd_fontSizeLower size.
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cmd_fontBold, cmd_fontBold.length, 0);
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, footerBytes, footerBytes.length, 0);
                        // The cut goes last, after the footer, so the whole receipt is on the
                        // paper before it is cut.
                        CashierHome.mConnection.bulkTransfer(CashierHome.mEndPoint, cut_paper, cut_paper.length, 0);
                    }
                }
            });

            // start() runs the transfers on the new thread, so print returns without waiting for
            // the printer.
            thread.start();
        }


    }

    /**
     * For example, manufacturer "maker" with model "maker tab 2" gives "Maker Tab 2", while model
     * "T2" gives "Maker T2".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // startsWith is case-sensitive, so "Maker" and "maker tab" do not match and the
        // manufacturer is prefixed again.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            // Only the manufacturer is capitalized on this branch; the model is appended as
            // reported.
            return capitalize(manufacturer) + " " + model;
        }
    }

    // Upper-cases the first letter of each whitespace-separated word
    private static String capitalize(String s) {
        // TextUtils.isEmpty is true for both null and "", so either one is returned unchanged.
        if (!TextUtils.isEmpty(s)) {
            char[] arr = s.toCharArray();
            boolean capitalizeNext = true;
            StringBuilder phrase = new StringBuilder();
            for (char c : arr) {
                // The flag is cleared only by a letter, so a word starting with a digit gets its
                // first letter raised. Tracing "x 2go": 'x' becomes 'X', the space sets the flag,
                // '2' leaves it set, and 'g' becomes 'G', giving "X 2Go".
                if (capitalizeNext && Character.isLetter(c)) {
                    phrase.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                } else {
                    if (Character.isWhitespace(c)) {
                        capitalizeNext = true;
                    }
                    phrase.append(c);
                }
            }
            s = phrase.toString();
        }
        return s;
    }
}
