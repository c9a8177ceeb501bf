/*
 * Checks the app's cold start in Robolectric. The test starts the back-office server on the port
 * of R.string.login, checks the application's state and waits for its printer binder. It then
 * resolves the launcher intent to Login and brings Login to the resumed state. Last, it draws the
 * window at 800×600 into target/login.png.
 */
package com.daldedor.foodiisoft;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.daldedor.foodiisoft.activities.Login;
import com.daldedor.foodiisoft.app.FoodiisoftApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start: the Application and the manifest's launcher activity, created as Android creates them, against the
 * back-office stand-in; writes target/login.png. README: mvn -B test -Dtest=AppStartTest
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h600dp")
public class AppStartTest {
    @Test
    public void startsApplicationAndLauncher() throws Exception {
        TestSupport.backOffice();
        FoodiisoftApplication app = (FoodiisoftApplication) RuntimeEnvironment.getApplication();
        assertEquals("1", FoodiisoftApplication.getOc_code());
        // Runs queued main-thread work until the application has set its printer binder;
        // TestSupport.waitFor fails after 15 s.
        TestSupport.waitFor(() -> FoodiisoftApplication.binder != null);

        // Resolved from the manifest's launcher entry, so this also checks that Login is the
        // screen the launcher opens.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        assertEquals(Login.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, as a real launch
        // does.
        Activity login = Robolectric.buildActivity(Login.class, launch).setup().get();
        View root = login.getWindow().getDecorView();
        assertTrue(root.findViewById(R.id.btnLogin).isShown());

        // The exact 800×600 size matches the @Config qualifiers, so the layout fills the whole
        // bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 600);
        Bitmap shot = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // Creates the target folder if it is missing; the quality value of 100 has no effect for
        // PNG, which is lossless.
        new java.io.File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
