package com.daldedor.foodiisoft.printer.mini_printer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.daldedor.foodiisoft.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth SPP client for a receipt printer. connect runs on a background thread that opens the
 * RFCOMM socket and then reads the printer's replies; write sends on the caller's thread.
 * Handler messages: 1 state change (arg1 = new state), 2 bytes read (obj, length in arg1),
 * 4 connected, 5 toast (string resource id under "toast") when a connection fails or is lost.
 */
public class BluetoothService {
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Handler mHandler;
    private int mState = STATE_NONE;
    private Thread mThread;
    private BluetoothSocket mSocket;
    private OutputStream mOut;

    public BluetoothService(Context context, Handler handler) {
        mHandler = handler;
    }

    public synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(1, state, -1).sendToTarget();
    }

    /** Drops any connection and waits for connect. */
    public synchronized void start() {
        close();
        setState(STATE_LISTEN);
    }

    public synchronized void stop() {
        close();
        setState(STATE_NONE);
    }

    public void connect(BluetoothDevice device) {
        open(device, true);
    }

    protected synchronized void open(final BluetoothDevice device, final boolean secure) {
        close();
        setState(STATE_CONNECTING);
        mThread = new Thread("BluetoothService") {
            @Override
            public void run() {
                runConnection(this, device, secure);
            }
        };
        mThread.start();
    }

    private void runConnection(Thread self, BluetoothDevice device, boolean secure) {
        try {
            BluetoothSocket socket = null;
            if (!secure) {
                try {
                    socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                } catch (IOException e) {
                    // A stack without insecure RFCOMM sockets gets the secure one.
                }
            }
            if (socket == null)
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            synchronized (this) {
                if (mThread != self) {
                    socket.close();
                    return;
                }
                // Kept here so that stop/start/connect can close it while connect() blocks.
                mSocket = socket;
            }
            socket.connect();
            InputStream in;
            synchronized (this) {
                if (mThread != self)
                    return;
                mOut = socket.getOutputStream();
                in = socket.getInputStream();
                setState(STATE_CONNECTED);
                mHandler.obtainMessage(4).sendToTarget();
            }
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                if (n > 0)
                    mHandler.obtainMessage(2, n, -1, Arrays.copyOf(buffer, n)).sendToTarget();
            }
            failed(self);
        } catch (IOException e) {
            failed(self);
        }
    }

    /** Sends data when connected; otherwise nothing is sent. */
    public void write(byte[] data) {
        OutputStream out;
        Thread thread;
        synchronized (this) {
            if (mState != STATE_CONNECTED)
                return;
            out = mOut;
            thread = mThread;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            failed(thread);
        }
    }

    /** A failure of the current connection (not of one already closed) reports and goes back to listen. */
    private synchronized void failed(Thread thread) {
        if (thread == null || mThread != thread)
            return;
        close();
        Message msg = mHandler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putInt("toast", R.string.not_connected);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_LISTEN);
    }

    private void close() {
        mThread = null;
        mOut = null;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
            mSocket = null;
        }
    }
}
