package com.daldedor.foodiisoft.app;

import android.content.ComponentName;

import net.posprinter.service.PosprinterService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric runs this in place of FoodiisoftApplication (its Test-prefixed name). Robolectric binds no service by
 * itself, so before the app's own start this hands it the posprinter service's binder, as Android would on bindService.
 */
public class TestFoodiisoftApplication extends FoodiisoftApplication {
    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, PosprinterService.class),
                Robolectric.setupService(PosprinterService.class).onBind(null));
        super.onCreate();
    }
}
