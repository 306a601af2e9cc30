/*
 * Small time helpers: the current Date, the current Unix time in whole seconds, and the UTC text
 * form the statistics rows use.
 */
package com.garlano.mytuner.dataprovider.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeHelpers {
    private DateTimeHelpers() {
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Integer division truncates, e.g. 1999 ms gives 1 s.
     */
    public static long getCurrentTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The UTC "yyyy-MM-dd HH:mm:ss" text the statistics tables store their dates in.
     */
    public static String toServerDateString(Date date) {
        // A new SimpleDateFormat per call because instances are not thread-safe; Locale.US keeps
        // ASCII digits whatever the device language.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
