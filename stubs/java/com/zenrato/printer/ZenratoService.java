// Stand-in for the Zenrato printer SDK's ZenratoService (no registry serves that SDK): takes the printer's replies.
package com.zenrato.printer;

import android.os.Handler;
import android.util.Log;

/**
 * Receives what the Zenrato printer sends back over Bluetooth (status bytes, key index replies,
 * card track data). The app reads none of it, so it is only logged.
 */
public class ZenratoService {
    private static final String TAG = "ZenratoService";

    public ZenratoService(Handler handler) {
    }

    public void processRcvData(byte[] data, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < length; i++)
            hex.append(String.format("%02X ", data[i]));
        Log.d(TAG, "received " + hex);
    }
}
