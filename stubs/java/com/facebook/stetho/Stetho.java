// Stand-in for Facebook's Stetho debugging bridge: there is no debugger to bridge to, so it does nothing.
package com.facebook.stetho;

import android.content.Context;

public class Stetho {
    public static void initializeWithDefaults(Context context) {
    }
}
