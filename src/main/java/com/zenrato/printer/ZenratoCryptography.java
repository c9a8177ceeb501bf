/*
 * Builds raw command byte arrays for a printer's key storage, encryption mode and MSR track
 * settings, and encrypts or decrypts data locally with the chosen mode. setEncryptionMode returns
 * its command and also records the mode in static state that encrypt and decrypt read, so it must
 * be called first. Until then the mode is -1 and both return null. Invalid arguments are logged
 * and yield null instead of throwing.
 */
package com.zenrato.printer;

import android.util.Log;

public class ZenratoCryptography {
	private static final String	TAG	= "ZenratoCryptography";
	private static final boolean	D	= false;

	/**
	 * Shared by all callers. -1 means no mode has been chosen yet.
	 */
	private static int mEncryptMode = -1;
	private static WS_3DES m3DES;
	private static WS_AES mAES;

	public static byte [] saveBasekey(int keyIndex, byte[] baseKey) {
		byte [] CMDs = null;

		if (keyIndex < 0 || keyIndex > 255) {
			Log.e(TAG, "Invalid basekey index");
			return CMDs;
		}
		// baseKey must be non-null; its bytes follow the four-byte header unchanged, whatever
		// their length.
		CMDs = new byte[4+baseKey.length];
		CMDs[0] = 0x1B;
		CMDs[1] = 0x4D;
		CMDs[2] = 0x58;
		CMDs[3] = (byte) (keyIndex & 0xFF);
		System.arraycopy(baseKey, 0, CMDs, 4, baseKey.length);

		return CMDs;
	}

	public static byte [] saveBasekeyList(int keyCount, byte[] baseKey) {
		byte [] CMDs = null;

		if (keyCount < 1 || keyCount > 256) {
			Log.e(TAG, "Invalid basekey count");
			return CMDs;
		}
		CMDs = new byte[4+baseKey.length];
		CMDs[0] = 0x1B;
		CMDs[1] = 0x4D;
		CMDs[2] = 0x59;
		// The count is sent minus one so that 1..256 fits in a single byte: 256 becomes 0xFF and 1
		// becomes 0x00.
		CMDs[3] = (byte) ((keyCount-1) & 0xFF);
		System.arraycopy(baseKey, 0, CMDs, 4, baseKey.length);

		return CMDs;
	}

	public static byte [] setBasekeyIndex(int keyIndex) {
		byte [] CMDs = null;

		if (keyIndex < 0 || keyIndex > 255) {
			Log.e(TAG, "Invalid basekey index");
			return CMDs;
		}
		byte n = (byte) (keyIndex & 0xFF);
		CMDs = new byte[]{0x1B, 0x4D, 0x79, n};

		return CMDs;
	}

	public static byte [] queryBasekeyIndex() {
		return new byte[]{0x1B, 0x4D, 0x78};
	}

	public static byte [] setEncryptionMode(int mode) {
		byte [] CMDs = null;

		if (mode < 0 || mode > 7) {
			Log.e(TAG, "Invalid encryption mode");
			return CMDs;
		}
		// The mode is stored before the command is returned, so local encrypt and decrypt use it
		// even if the caller never sends the command.
		mEncryptMode = mode;
		byte n = (byte) (mode & 0xFF);
		CMDs = new byte[]{0x1B, 0x4D, 0x5A, n};

		return CMDs;
	}

	public static int getEncryptionMode() {
		return mEncryptMode;
	}

	public static byte [] encrypt(byte[] baseKey, byte[] plainText) {
		byte[] retVal = null;

		if (mEncryptMode < 0 || mEncryptMode > 7) {
			Log.e(TAG, "encryption mode is not set");
			return retVal;
		}
		// Modes 0 and 1 go to WS_3DES and modes 2 to 7 go to WS_AES. Each call builds a new
		// instance and keeps it in the static field.
		if (mEncryptMode < 2) {
			m3DES = new WS_3DES(mEncryptMode);
			retVal = m3DES.encrypt(baseKey, plainText);
		} else {
			mAES = new WS_AES(mEncryptMode);
			retVal = mAES.encrypt(baseKey, plainText);
		}

		return retVal;
	}

	public static byte [] decrypt(byte[] baseKey, byte[] cipherText) {
		byte[] retVal = null;

		if (mEncryptMode < 0 || mEncryptMode > 7) {
			Log.e(TAG, "encryption mode is not set");
			return retVal;
		}
		if (mEncryptMode < 2) {
			m3DES = new WS_3DES(mEncryptMode);
			retVal = m3DES.decrypt(baseKey, cipherText);
		} else {
			mAES = new WS_AES(mEncryptMode);
			retVal = mAES.decrypt(baseKey, cipherText);
		}

		return retVal;
	}

	public static byte [] MSR_1stTrackMode() {
		return new byte[]{0x1B, 0x4D, 0x63};
	}
	public static byte [] MSR_2ndTrackMode() {
		return new byte[]{0x1B, 0x4D, 0x64};
	}
	public static byte [] MSR_3rdTrackMode() {
		return new byte[]{0x1B, 0x4D, 0x67};
	}

	public static byte [] MSR_doubleTrackMode() {
		return new byte[]{0x1B, 0x4D, 0x65};
	}

	public static byte [] MSR_tripleTrackMode() {
		return new byte[]{0x1B, 0x4D, 0x66};
	}

	public static byte [] MSR_JISMode() {
		return new byte[]{0x1B, 0x4D, 0x6A};
	}

	/**
	 * A single byte, unlike the other multi-byte commands here.
	 */
	public static byte [] MSR_exit() {
		return new byte[]{0x04};
	}
}
