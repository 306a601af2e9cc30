/*
 * Reads one key from the map of all entries in the default SharedPreferences, so a value stored as
 * an int, string or boolean comes back boxed as that type.
 */
package com.calsavex.ads.consent.iab;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the values a consent management platform stores in the default SharedPreferences under
 * the IAB TCF keys.
 */
public final class CMPStorage {
    /**
     * Returns the stored value of any type, or null when the key is not set.
     */
    public static Object getValue(String key, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
    }
}
