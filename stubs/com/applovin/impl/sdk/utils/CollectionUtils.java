// Stand-in for AppLovin SDK collection helpers (the SDK is not served here).
package com.applovin.impl.sdk.utils;

import java.util.HashMap;
import java.util.Map;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static Map<String, String> map(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
