// Stand-in for the Zenrato printer SDK's WS_3DES (no registry serves that SDK): Triple DES with the JDK's cipher.
package com.zenrato.printer;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Triple DES of encryption modes 0 (ECB) and 1 (CBC, zero IV), PKCS#5 padding. The base key is
 * 16 bytes (K1 K2 K1) or 24 bytes (K1 K2 K3); any other key or a failed cipher gives null.
 */
public class WS_3DES {
    private static final String TAG = "WS_3DES";
    private final boolean mCbc;

    public WS_3DES(int mode) {
        mCbc = mode == 1;
    }

    public byte[] encrypt(byte[] baseKey, byte[] plainText) {
        return run(Cipher.ENCRYPT_MODE, baseKey, plainText);
    }

    public byte[] decrypt(byte[] baseKey, byte[] cipherText) {
        return run(Cipher.DECRYPT_MODE, baseKey, cipherText);
    }

    private byte[] run(int op, byte[] baseKey, byte[] data) {
        if (baseKey.length != 16 && baseKey.length != 24) {
            Log.e(TAG, "3DES key must be 16 or 24 bytes");
            return null;
        }
        byte[] key = new byte[24];
        for (int i = 0; i < 24; i++)
            key[i] = baseKey[i % baseKey.length];
        try {
            Cipher cipher = Cipher.getInstance(mCbc ? "DESede/CBC/PKCS5Padding" : "DESede/ECB/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key, "DESede");
            if (mCbc)
                cipher.init(op, keySpec, new IvParameterSpec(new byte[8]));
            else
                cipher.init(op, keySpec);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "3DES failed", e);
            return null;
        }
    }
}
