// Stand-in for AppLovin SDK JSON helpers (the SDK is not served here): puts that never throw.
package com.applovin.impl.sdk.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static void putString(JSONObject json, String key, String value) {
        put(json, key, value);
    }

    public static void putJSONObject(JSONObject json, String key, JSONObject value) {
        put(json, key, value);
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Log.e("JsonUtils", "Failed to put " + key, e);
        }
    }
}
