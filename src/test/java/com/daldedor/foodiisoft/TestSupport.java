package com.daldedor.foodiisoft;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.daldedor.foodiisoft.activities.Login;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backoffice.BackOffice;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the back-office stand-in where the app's URL strings point, logs in through Login, reads the local database
 * and runs the main looper until a result shows.
 */
public final class TestSupport {
    /** A stop of the last stand-in started, kept where every Robolectric sandbox (each has its own classes) finds it. */
    private static final String STOP = "foodiisoft.test.backoffice.stop";

    private TestSupport() {
    }

    /** A fresh stand-in (state from its data file) on the port that R.string.login names. */
    public static BackOffice backOffice() throws Exception {
        Object stop = System.getProperties().remove(STOP);
        if (stop != null) ((Runnable) stop).run();
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.login)).getPort();
        final BackOffice server = BackOffice.start(port);
        System.getProperties().put(STOP, new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        });
        return server;
    }

    /** The row at position of a list, scrolled into view and laid out. */
    public static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1200, 5000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Logs in through a new Login screen and returns the intent of the screen it starts. */
    public static Intent login(String user, String pass) throws Exception {
        final Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.edtUsername)).setText(user);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(pass);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** Rows of the app's local database, columns joined by "|". */
    public static List<String> rows(String sql, String... args) {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("foodiisoft", 0, null);
        List<String> out = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, args)) {
            while (c.moveToNext()) {
                StringBuilder r = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) r.append(i == 0 ? "" : "|").append(c.getString(i));
                out.add(r.toString());
            }
        }
        return out;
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
