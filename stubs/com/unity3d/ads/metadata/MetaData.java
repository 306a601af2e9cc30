// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, not served here): committed metadata is kept in the app's preferences.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private final Context context;
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    /**
     * Values are saved as strings in the app's preferences here, whereas Unity Ads keeps typed
     * JSON in its own storage.
     */
    public synchronized void commit() {
        SharedPreferences.Editor editor = context.getSharedPreferences("unityads-stand-in-metadata", Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
    }
}
