/*
 * Each test writes the preference keys an earlier run would have left, then calls onCreate on the
 * running application so its start-up reconnect works from those settings. The settings are a USB
 * flag and path, a KOT printer type and name, a main printer type and name, or a connected-printer
 * name with a Bluetooth address. Outcomes are read from PosprinterService's static fields,
 * FoodiisoftApplication.portType, the bytes received on Robolectric's Bluetooth socket, the latest
 * toast, or the private print service's state. Some results arrive asynchronously or only after
 * delayed main-looper tasks, so the tests either poll with TestSupport.waitFor or advance the main
 * looper's clock.
 */
package com.daldedor.foodiisoft.app;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.daldedor.foodiisoft.R;
import com.daldedor.foodiisoft.TestSupport;
import com.daldedor.foodiisoft.printer.mini_printer.BluetoothService;

import net.posprinter.service.PosprinterService;
import net.posprinter.utils.PosPrinterDev;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Printer reconnects at the app's start (the plain start is AppStartTest): the settings a former run saved are put
 * in place, then the Application starts again as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {
    /**
     * The same device name is written into the preferences and used again in socket() to look up
     * the Robolectric device the app connected to.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private FoodiisoftApplication app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Robolectric has already run onCreate once before each test; the tests call it again
        // after writing preferences, so the reconnect sees the new values.
        app = (FoodiisoftApplication) RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // usbPath is static, so it is cleared to make the waits below see only a path set by this
        // test's onCreate.
        PosprinterService.usbPath = null;
    }

    @Test
    public void usbPrinterMarkedConnectedIsReconnected() throws Exception {
        // commit() writes synchronously, so the values are stored before onCreate reads them.
        prefs.edit().putBoolean("isUsbConnected", true).putString("usbPrinterPath", "/dev/bus/usb/001/002").commit();
        app.onCreate();
        TestSupport.waitFor(() -> PosprinterService.usbPath != null);
        assertEquals("/dev/bus/usb/001/002", PosprinterService.usbPath);
        assertEquals(PosPrinterDev.PortType.USB, FoodiisoftApplication.portType);
    }

    /** An unplugged USB printer is tried again later, not at once, and is reconnected once back. */
    @Test
    public void unpluggedUsbPrinterIsRetriedLaterUntilItIsBack() throws Exception {
        prefs.edit().putBoolean("isUsbConnected", true).putString("usbPrinterPath", "/dev/bus/usb/001/002").commit();
        // With the counter at 2, the first connect attempt brings it down to 1, as the assertion
        // after idle() shows.
        PosprinterService.unplugged = 2;
        app.onCreate();
        // idle() runs only tasks that are due now, so a retry posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PosprinterService.unplugged); // one failed connect, the next one waits
        // Moving the looper clock on by a minute runs the delayed retries; by the end the path is
        // set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("/dev/bus/usb/001/002", PosprinterService.usbPath);
    }

    @Test
    public void miniPrinterOfType4IsReconnectedAndInitialised() throws Exception {
        // Type 4 is stored under the KOT keys, not the main printer keys used by the type-3 test.
        prefs.edit().putInt("printerTypeKOT", 4).putString("printerNameKOT", ADDRESS).commit();
        app.onCreate();
        // Robolectric's shadow exposes, as an InputStream, what the app wrote to this socket's
        // output stream; the three bytes asserted are the first ones sent after reconnecting.
        InputStream printer = shadowOf(socket()).getOutputStreamSink();
        TestSupport.waitFor(() -> printer.available() >= 3);
        byte[] got = new byte[3];
        assertEquals(3, printer.read(got));
        assertArrayEquals(new byte[]{0x1B, 0x40, 0x0A}, got);
    }

    @Test
    public void zenratoOfType3IsReconnected() throws Exception {
        // Type 3 under the main printer keys; success is visible only through the toast text.
        prefs.edit().putInt("printerType", 3).putString("printerName", ADDRESS).commit();
        app.onCreate();
        TestSupport.waitFor(() -> "Connected to Printer".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The distributor's Zenrato is chosen by the connected printer; onTerminate stops its service. */
    @Test
    public void distributorZenratoReconnectsByConnectedPrinterAndStopsOnTerminate() throws Exception {
        // Here the printer is chosen by the zenrato resource string stored in connected_Printer,
        // with the device taken from bluetoothIpAddress.
        prefs.edit().putString("connected_Printer", app.getString(R.string.zenrato)).putString("bluetoothIpAddress", ADDRESS).commit();
        app.onCreate();
        TestSupport.waitFor(() -> "Connected to Printer".equals(ShadowToast.getTextOfLatestToast()));
        app.onTerminate();
        // mPrintService is a private static field, so it is read by reflection and get(null) needs
        // no instance.
        Field service = FoodiisoftApplication.class.getDeclaredField("mPrintService");
        service.setAccessible(true);
        // STATE_NONE after onTerminate shows that the service was stopped.
        assertEquals(BluetoothService.STATE_NONE, ((BluetoothService) service.get(null)).getState());
    }

    /** The socket Robolectric's Bluetooth device hands out. */
    private static BluetoothSocket socket() throws Exception {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }
}
