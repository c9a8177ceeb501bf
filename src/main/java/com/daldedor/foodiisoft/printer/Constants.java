package com.daldedor.foodiisoft.printer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Constants {

    /**
     * Whole minutes from a "yyyy-MM-dd HH:mm:ss" time stamp (the format of Current.getTimeStamp
     * and of the server) until now. A text that does not parse throws IllegalArgumentException.
     */
    public static long convertDateToMinutes(String timeStamp) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp);
            return (System.currentTimeMillis() - date.getTime()) / 60000L;
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a time stamp: " + timeStamp, e);
        }
    }
}
