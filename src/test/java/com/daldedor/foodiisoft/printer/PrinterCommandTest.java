/*
 * Checks the exact bytes PrinterCommand builds for the paper feed and for the QR bar command by
 * comparing them with literal arrays.
 */
package com.daldedor.foodiisoft.printer;

import com.daldedor.foodiisoft.printer.mini_printer.PrinterCommand;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Mini-printer commands that end every receipt and KOT (feed before the cut) and print the bill QR. */
public class PrinterCommandTest {

    @Test
    public void feedBeforeCut() {
        assertArrayEquals(new byte[]{0x1B, 0x4A, 48}, PrinterCommand.POS_Set_PrtAndFeedPaper(48));
    }

    @Test
    public void qrCommandCarriesDataWithLittleEndianLength() {
        assertArrayEquals(new byte[]{0x1B, 0x5A, 0, 3, 6, 2, 0, 'A', 'B'}, PrinterCommand.getBarCommand("AB", 0, 3, 6));
        char[] longData = new char[300];
        Arrays.fill(longData, 'x');
        byte[] cmd = PrinterCommand.getBarCommand(new String(longData), 0, 3, 6);
        // 300 is 0x012C, so the length sits at offsets 5 and 6 as 0x2C then 0x01, and the 7 header
        // bytes plus 300 data bytes give 307.
        assertArrayEquals(new byte[]{0x2C, 0x01}, Arrays.copyOfRange(cmd, 5, 7));
        assertEquals(307, cmd.length);
    }
}
