// Stand-in for the net.posprinter SDK's PosprinterService (the USB ESC/POS printer is not here):
// its binder connects to any non-empty USB path and appends every job's bytes to the static
// stream below; callbacks run on the main thread. Test hooks: sent (all bytes written), usbPath
// (the connected path, null before a connect), unplugged (how many connects fail before the
// printer is back).
package net.posprinter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class PosprinterService extends Service {
    public static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
    public static String usbPath;
    public static int unplugged;

    private final IBinder binder = new PrinterBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private static void report(final UiExecute execute, final boolean ok) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    execute.onsucess();
                } else {
                    execute.onfailed();
                }
            }
        });
    }

    private static class PrinterBinder extends Binder implements IMyBinder {
        @Override
        public void connectUsbPort(Context context, String path, UiExecute execute) {
            boolean ok = path != null && !path.isEmpty() && unplugged-- <= 0;
            if (ok) {
                usbPath = path;
            }
            report(execute, ok);
        }

        @Override
        public void writeDataByYouself(UiExecute execute, ProcessData processData) {
            if (usbPath == null) {
                report(execute, false);
                return;
            }
            List<byte[]> data = processData.processDataBeforeSend();
            synchronized (sent) {
                for (byte[] b : data) {
                    sent.write(b, 0, b.length);
                }
            }
            report(execute, true);
        }
    }
}
