// Stand-in for AppLovin SDK string helpers (the SDK is not served here).
package com.applovin.impl.sdk.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
