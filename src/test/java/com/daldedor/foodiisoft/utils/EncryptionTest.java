/*
 * Checks that Encryption, built from the application context, turns a bill payload into text made
 * only of letters, digits, underscore and hyphen, and back again. It also checks that decrypt
 * throws on plain text and on a ciphertext with one character changed.
 */
package com.daldedor.foodiisoft.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EncryptionTest {
    private static final String PAYLOAD = "3##B3-0042##17##2024-05-01 13:45:10";

    @Test
    public void billPayloadRoundTripsAsQrSafeText() throws Exception {
        Encryption enc = new Encryption(RuntimeEnvironment.getApplication());
        String qr = enc.encrypt(PAYLOAD);
        // Passing qr as the message shows the rejected string when the pattern fails.
        assertTrue(qr, qr.matches("[A-Za-z0-9_-]+"));
        // A separate instance must decrypt it, so the result cannot depend on state kept by enc.
        assertEquals(PAYLOAD, new Encryption(RuntimeEnvironment.getApplication()).decrypt(qr));
    }

    /** QRScanner shows its rescan dialog only when decrypt throws. */
    @Test
    public void foreignGarbledOrAlteredTextDoesNotDecrypt() throws Exception {
        Encryption enc = new Encryption(RuntimeEnvironment.getApplication());
        String qr = enc.encrypt(PAYLOAD);
        // Puts A at index 20, or B if it is already A, so the text always changes; this needs qr
        // to be longer than 21 characters.
        String altered = qr.substring(0, 20) + (qr.charAt(20) == 'A' ? 'B' : 'A') + qr.substring(21);
        for (String text : new String[]{"B3-0042", "not a bill: 3##B3-0042", altered}) {
            try {
                enc.decrypt(text);
                fail("decrypted " + text);
            } catch (Exception expected) {
            }
        }
    }
}
