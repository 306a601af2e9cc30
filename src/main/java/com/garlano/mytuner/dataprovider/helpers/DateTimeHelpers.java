package com.garlano.mytuner.dataprovider.helpers;

import java.util.Date;

public class DateTimeHelpers {
    private DateTimeHelpers() {
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    public static long getCurrentTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }
}
