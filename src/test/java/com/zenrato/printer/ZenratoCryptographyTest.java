package com.zenrato.printer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Key and encryption-mode commands of the Zenrato printer, and the ciphers behind the modes. */
@RunWith(RobolectricTestRunner.class)
public class ZenratoCryptographyTest {

    @Before
    public void unsetMode() throws Exception {
        // The mode is process-wide; each test starts as a fresh process does.
        Field mode = ZenratoCryptography.class.getDeclaredField("mEncryptMode");
        mode.setAccessible(true);
        mode.setInt(null, -1);
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    @Test
    public void keyAndModeCommands() {
        assertArrayEquals(new byte[]{0x1B, 0x4D, 0x58, 5, 1, 2}, ZenratoCryptography.saveBasekey(5, new byte[]{1, 2}));
        assertArrayEquals(new byte[]{0x1B, 0x4D, 0x5A, 3}, ZenratoCryptography.setEncryptionMode(3));
        // A mode out of 0..7 is refused and the previous one stays.
        assertNull(ZenratoCryptography.setEncryptionMode(8));
        assertEquals(3, ZenratoCryptography.getEncryptionMode());
    }

    @Test
    public void unsetModeRefusesToEncrypt() {
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        assertNull(ZenratoCryptography.encrypt(key, new byte[]{1}));
        assertNull(ZenratoCryptography.decrypt(key, new byte[16]));
    }

    @Test
    public void tripleDesMode() {
        ZenratoCryptography.setEncryptionMode(0);
        // K1 = K2 = K3 makes 3DES single DES: the classic DES vector "Now is t" -> 3FA40E8A984D4815.
        byte[] key = hex("0123456789abcdef0123456789abcdef");
        byte[] plain = "Now is t".getBytes();
        byte[] cipher = ZenratoCryptography.encrypt(key, plain);
        assertArrayEquals(hex("3fa40e8a984d4815"), Arrays.copyOf(cipher, 8));
        assertArrayEquals(plain, ZenratoCryptography.decrypt(key, cipher));
    }

    @Test
    public void aesMode() {
        ZenratoCryptography.setEncryptionMode(2);
        // FIPS-197 AES-128 vector.
        byte[] key = hex("000102030405060708090a0b0c0d0e0f");
        byte[] plain = hex("00112233445566778899aabbccddeeff");
        byte[] cipher = ZenratoCryptography.encrypt(key, plain);
        assertArrayEquals(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), Arrays.copyOf(cipher, 16));
        assertArrayEquals(plain, ZenratoCryptography.decrypt(key, cipher));
        // Mode 6 is AES-256: a 16-byte key does not fit it.
        ZenratoCryptography.setEncryptionMode(6);
        assertNull(ZenratoCryptography.encrypt(key, plain));
    }
}
