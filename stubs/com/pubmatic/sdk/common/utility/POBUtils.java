// Stand-in for PubMatic OpenWrap's utilities (the SDK is not served here).
package com.pubmatic.sdk.common.utility;

import java.util.List;

public final class POBUtils {
    private POBUtils() {
    }

    public static boolean isListNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
