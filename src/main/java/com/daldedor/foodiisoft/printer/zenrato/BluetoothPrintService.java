package com.daldedor.foodiisoft.printer.zenrato;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.daldedor.foodiisoft.printer.mini_printer.BluetoothService;

/**
 * Bluetooth SPP client for the Zenrato printer: the same connection, states and handler
 * messages as the mini printer's BluetoothService, with a choice of a secure or an insecure
 * RFCOMM socket.
 */
public class BluetoothPrintService extends BluetoothService {

    public BluetoothPrintService(Context context, Handler handler) {
        super(context, handler);
    }

    public void connect(BluetoothDevice device, boolean secure) {
        open(device, secure);
    }
}
