// Stand-in for the Zenrato printer SDK's WS_AES (no registry serves that SDK): AES with the JDK's cipher.
package com.zenrato.printer;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of encryption modes 2..7: 2/3 AES-128, 4/5 AES-192, 6/7 AES-256; even modes ECB, odd modes
 * CBC with a zero IV; PKCS#5 padding. A base key of another length than the mode's, or a failed
 * cipher, gives null.
 */
public class WS_AES {
    private static final String TAG = "WS_AES";
    private final int mKeyLength;
    private final boolean mCbc;

    public WS_AES(int mode) {
        mKeyLength = 16 + 8 * ((mode - 2) / 2);
        mCbc = (mode & 1) == 1;
    }

    public byte[] encrypt(byte[] baseKey, byte[] plainText) {
        return run(Cipher.ENCRYPT_MODE, baseKey, plainText);
    }

    public byte[] decrypt(byte[] baseKey, byte[] cipherText) {
        return run(Cipher.DECRYPT_MODE, baseKey, cipherText);
    }

    private byte[] run(int op, byte[] baseKey, byte[] data) {
        if (baseKey.length != mKeyLength) {
            Log.e(TAG, "AES key must be " + mKeyLength + " bytes in this mode");
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(mCbc ? "AES/CBC/PKCS5Padding" : "AES/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(baseKey, "AES");
            if (mCbc)
                cipher.init(op, keySpec, new IvParameterSpec(new byte[16]));
            else
                cipher.init(op, keySpec);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "AES failed", e);
            return null;
        }
    }
}
