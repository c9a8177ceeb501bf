/*
 * The sealed output is the 12-byte IV followed by the ciphertext with its 128-bit GCM tag, written
 * as URL-safe Base64 with no padding and no line breaks. decrypt splits at the same 12-byte
 * offset. A new random IV on every call makes the same payload give a different text each time.
 */
package com.daldedor.foodiisoft.utils;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Seals the bill QR payload (branch##code##biller##time) with AES-GCM under the app's own key and
 * turns it into URL-safe Base64 text. decrypt throws on any text this class did not produce.
 */
public class Encryption {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "FoodiisoftBillQR".getBytes(UTF8);
    private static final int IV_LEN = 12, TAG_BITS = 128;
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    private final SecretKeySpec key = new SecretKeySpec(KEY, "AES");
    private final SecureRandom random = new SecureRandom();

    public Encryption(Context context) {
    }

    public String encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LEN];
        // A fresh IV for each message; GCM must never use the same IV twice under one key.
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(plain.getBytes(UTF8));
        byte[] out = new byte[IV_LEN + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LEN);
        System.arraycopy(sealed, 0, out, IV_LEN, sealed.length);
        // The same FLAGS are used in decrypt, so the text round-trips; URL-safe characters keep it
        // usable inside a QR link.
        return Base64.encodeToString(out, FLAGS);
    }

    public String decrypt(String text) throws GeneralSecurityException {
        byte[] in = Base64.decode(text, FLAGS);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is taken from the first IV_LEN bytes and the rest is ciphertext plus tag; if the
        // tag does not match, doFinal throws AEADBadTagException, which is a
        // GeneralSecurityException.
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_LEN));
        return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), UTF8);
    }
}
