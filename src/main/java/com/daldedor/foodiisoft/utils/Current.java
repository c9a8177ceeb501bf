package com.daldedor.foodiisoft.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The device's current date and time as the text the local DB, the server and printed tickets use.
 */
public class Current {

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    /** Full stamp, "yyyy-MM-dd HH:mm:ss" (the server's format). */
    public static String getTimeStamp() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /** Date only, "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return now("yyyy-MM-dd");
    }

    /** Printed time, e.g. "03:45 PM". */
    public static String getTime() {
        return now("hh:mm a");
    }

    /** "HH:mm", compared with the menus' start and end times. */
    public static String getTimeHourAndMinIn24() {
        return now("HH:mm");
    }
}
