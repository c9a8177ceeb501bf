/*
 * Holds process-wide printer state: at start it reads saved settings, opens a Bluetooth link to a
 * mini printer or a Zenrato printer according to the stored printer type, and binds the POS
 * printer service so a saved USB printer can be reconnected. All printer objects, the preferences,
 * the editor and the context live in static fields, so other screens reach them through the static
 * methods. onCreate must run first, since those methods use the context, preferences and adapter
 * it sets. Each Bluetooth service reports back through one of the two handlers, which send init
 * bytes on connect or pass on received data and toasts.
 */
package com.daldedor.foodiisoft.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.stetho.Stetho;
import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.printer.mini_printer.BluetoothService;
import com.daldedor.foodiisoft.printer.mini_printer.Command;
import com.daldedor.foodiisoft.printer.zenrato.BluetoothPrintService;
import com.daldedor.foodiisoft.utils.PreferenceUtils;
import com.zenrato.printer.ZenratoService;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.service.PosprinterService;
import net.posprinter.utils.PosPrinterDev;

public class FoodiisoftApplication extends Application {
    /**
     * Mini printer link, created only by connectPrinter when a printer type is 4; SendDataByte
     * writes through it.
     */
    private static BluetoothService mService = null;
    private static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Set to USB only after a USB connect succeeds.
     */
    public static PosPrinterDev.PortType portType;
    /**
     * Null until the PosprinterService binding completes and onServiceConnected stores it.
     */
    public static IMyBinder binder;
    /**
     * Zenrato link, replaced each time connectPrinter (type 3) or connectZenratoDistributor runs;
     * sendData writes through it.
     */
    private static BluetoothPrintService mPrintService = null;
    private static ZenratoService mZenrato = null;

    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    private static Context context;
    /**
     * Stays "NF" until onCreate loads the stored code, which falls back to "1" when none is saved.
     */
    private static String oc_code = "NF";

    @SuppressLint("HandlerLeak")
    private static final Handler mHandler = new Handler() {
        // what 1 carries a state in arg1; on STATE_CONNECTED it sends Command.ESC_Init and then
        // Command.LF through SendDataByte, and it ignores every other state.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case BluetoothService.STATE_CONNECTED:
                            FoodiisoftApplication.SendDataByte(Command.ESC_Init);
                            FoodiisoftApplication.SendDataByte(Command.LF);
                            break;
                        default:
                            break;
                    }
            }

        }
    };
    @SuppressLint("HandlerLeak")
    private static final Handler mHandlerZenrato = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // mZenrato is read when the message arrives, so the most recently built
                    // instance gets the data.
                    mZenrato.processRcvData(readBuf, msg.arg1);
                    break;
                case 4:
                    Toast.makeText(context, "Connected to Printer", Toast.LENGTH_SHORT).show();
                    break;
                case 5:
                    int resId = msg.getData().getInt("toast");
                    Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first because the preferences, connectPrinter and the handlers' toasts all use this
        // context.
        FoodiisoftApplication.context = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        oc_code = preferences.getString("oc_code", "1");
        // Needs preferences and mBluetoothAdapter, which the lines above have already set.
        connectPrinter();
        Stetho.initializeWithDefaults(this);
        // Must run before getConnected_Printer is read below.
        PreferenceUtils.loadPreferences();
        Intent intent = new Intent(this, PosprinterService.class);
        // Binding is asynchronous; conn receives the binder later and only then tries the USB
        // reconnect.
        this.bindService(intent, conn, BIND_AUTO_CREATE);
        // This can run after connectPrinter has already built Zenrato objects, and it replaces
        // them.
        if (PreferenceUtils.getConnected_Printer().equals(getString(R.string.zenrato)))
            connectZenratoDistributor();


    }

    /**
     * Builds a new print service and Zenrato instance on every call. It connects only when
     * Bluetooth can be enabled and the connect setting is not "NF".
     */
    public static void connectZenratoDistributor() {
        mPrintService = new BluetoothPrintService(FoodiisoftApplication.context, mHandlerZenrato);
        // Both objects share mHandlerZenrato, which looks up this new mZenrato on each message.
        mZenrato = new ZenratoService(mHandlerZenrato);
        if (mBluetoothAdapter.enable() && !PreferenceUtils.getConnectIpAddress().equals("NF")) {
            try {

                // The address comes from the Bluetooth setting, not from the connect setting
                // tested above.
                String bluetooth_add = PreferenceUtils.getBluetoothIpAddress();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bluetooth_add);
                // Attempt to connect to the device
                mPrintService.connect(device, false);
            } catch (Exception e) {
                // getRemoteDevice throws IllegalArgumentException for a malformed address; it is
                // caught here and its message is shown.
                e.printStackTrace();
                Toast.makeText(FoodiisoftApplication.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Assigned when the object is constructed, so it is ready before onCreate binds with it.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (IMyBinder) service;
            connectUsbDevice();


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void connectUsbDevice() {
        // Reconnects only when the flag saved by the last successful ConnectBinderService call is
        // set; null is passed because there is no button here.
        if (PreferenceUtils.getUsbConnected()) {
            ConnectBinderService(null, PreferenceUtils.getUsbPrinterPath());
        }
    }

    public static String getOc_code() {
        return oc_code;
    }

    public static void setOc_code(String code) {
        oc_code = code;
        // apply writes in the background, but getOc_code returns the new value at once from the
        // field.
        editor.putString( "oc_code", oc_code);
        editor.apply();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        // mService is cleared, while mPrintService is stopped but keeps its reference.
        if (mService != null) {
            mService.stop();
            mService = null;
        }
        if (mPrintService != null)
            mPrintService.stop();

    }

    /**
     * Null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }


    public static void connectPrinter() {

        // Type 4 is tested for both settings before type 3. For example, printerType 3 with
        // printerTypeKOT 4 takes this branch and no Zenrato link is made; any other values connect
        // nothing.
        if (preferences.getInt("printerType", 0) == 4 || preferences.getInt("printerTypeKOT", 0) == 4) {
            mService = new BluetoothService(context, mHandler);
            if (mService != null) {
                // STATE_NONE means the service has not been started, so it is started before
                // connecting.
                if (mService.getState() == BluetoothService.STATE_NONE) {
                    mService.start();
                }
                // The receipt printer address wins; the KOT address is used only when the receipt
                // one is "NF".
                String printer_name = preferences.getString("printerName", "NF");
                if (printer_name.equals("NF")) {
                    printer_name = preferences.getString("printerNameKOT", "NF");
                }
                if (mBluetoothAdapter.enable() && !printer_name.equals("NF")) {
                    // The saved name is used as a Bluetooth hardware address, so it must be in
                    // address form.
                    BluetoothDevice printer = mBluetoothAdapter.getRemoteDevice(printer_name);
                    mService.connect(printer);
                }
            }

        } else if (preferences.getInt("printerType", 0) == 3 || preferences.getInt("printerTypeKOT", 0) == 3) {
            mPrintService = new BluetoothPrintService(context, mHandlerZenrato);
            mZenrato = new ZenratoService(mHandlerZenrato);
            String bluetooth_add = preferences.getString("printerName", "NF");
            if (bluetooth_add.equals("NF")) {
                bluetooth_add = preferences.getString("printerNameKOT", "NF");
            }
            if (mBluetoothAdapter.enable() && !bluetooth_add.equals("NF")) {
                try {
                    BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(bluetooth_add);
                    // Attempt to connect to the device
                    mPrintService.connect(device, false);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Not A valid Bluetooth Address", Toast.LENGTH_SHORT).show();
                }

            }
        }

    }

    /**
     * mService must already be created by connectPrinter. When it is not in STATE_CONNECTED, nothing is
     * written and a toast is shown.
     */
    public static void SendDataByte(byte[] data) {

        // The state is checked on every call, so writes made before the link comes up are dropped.
        if (mService.getState() != BluetoothService.STATE_CONNECTED) {
            Toast.makeText(context, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        mService.write(data);

    }

    /**
     * Data is dropped without notice when there is no print service, it is not in STATE_CONNECTED, or the
     * array is empty.
     */
    public static void sendData(byte[] data) {

        if (mPrintService != null) {
            if (mPrintService.getState() == BluetoothService.STATE_CONNECTED) {
                if (data.length > 0) {
                    mPrintService.write(data);
                }
            }
        }
    }

    /**
     * BTCon may be null. A null or empty path only shows a toast. On success the path and flag are
     * saved so connectUsbDevice can reconnect on the next start. On failure this method calls
     * itself again with the same arguments 9 s later, so attempts repeat until one succeeds.
     */
    public static void ConnectBinderService(final Button BTCon, final String usbAddress) {
        try {
            if (usbAddress != null && !(usbAddress.equals(""))) {
                // The UiExecute callbacks report the outcome of this one attempt.
                binder.connectUsbPort(context, usbAddress, new UiExecute() {
                    @Override
                    public void onsucess() {
                        if (BTCon != null) {
                            BTCon.setText("Success");
                        }
                        setPortType(PosPrinterDev.PortType.USB);
                        PreferenceUtils.setIsUsbConnected(true);
                        PreferenceUtils.setUsbPrinterPath(usbAddress);

                    }

                    @Override
                    public void onfailed() {
                        if (BTCon != null) {
                            BTCon.setText("Failed");
                        }
                        PreferenceUtils.setIsUsbConnected(false);
                        // Each failure schedules exactly one retry after 9000 ms with the same
                        // button and path.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ConnectBinderService(BTCon, usbAddress);
                            }
                        }, 9000);

                    }
                });
            } else {

                Toast.makeText(context, "Not Connected", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // An exception while starting an attempt, such as binder still being null, is only
            // printed and schedules no retry.
            e.printStackTrace();
        }
    }

    private static void setPortType(PosPrinterDev.PortType type) {

        portType = type;
    }
}
