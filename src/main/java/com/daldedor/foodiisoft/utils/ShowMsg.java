package com.daldedor.foodiisoft.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Printer messages for the user, shown as a long toast on the main thread from any thread.
 */
public class ShowMsg {

    /** Which printer step failed and why. */
    public static void showException(Exception e, String method, Context context) {
        show(method + ": " + e, context);
    }

    /** A printer callback's non-zero result code with the printer status text. */
    public static void showResult(int code, String errMsg, Context context) {
        show("Result: " + code + (errMsg == null || errMsg.isEmpty() ? "" : "\n" + errMsg), context);
    }

    public static void showMsg(String msg, Context context) {
        show(msg, context);
    }

    private static void show(final String msg, final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }
}
