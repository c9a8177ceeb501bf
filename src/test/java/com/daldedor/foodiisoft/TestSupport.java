package com.daldedor.foodiisoft;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import backoffice.BackOffice;

import static org.robolectric.Shadows.shadowOf;

/** Starts the back-office stand-in where the app's URL strings point, and runs the main looper until a result shows. */
public final class TestSupport {
    private static BackOffice server;

    private TestSupport() {
    }

    /** A fresh stand-in (state from its data file) on the port that R.string.login names. */
    public static BackOffice backOffice() throws Exception {
        if (server != null) server.stop();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.login)).getPort();
        server = BackOffice.start(port);
        return server;
    }

    /** Runs queued main-thread work (AsyncTask results) until the condition holds; fails after 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            Thread.sleep(20);
        }
    }
}
