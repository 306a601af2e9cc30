/*
 * Typed read and write helpers for one preferences file. Each call resolves the key name from a
 * string resource id, opens the file through getPreferences and, for writes, applies a single
 * change. setBatchSettings lets a caller put several values through one editor.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's default shared preferences, keyed by the string resource holding each key's name.
 */
public class PreferencesHelpers {
    private PreferencesHelpers() {
    }

    /**
     * Writes several settings in one apply().
     */
    public interface BatchEdit {
        void edit(SharedPreferences.Editor editor);
    }

    /**
     * The package name plus "_preferences" is the file name PreferenceManager uses for default
     * preferences, so values set from settings screens are read here too.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Reading a key stored with another type throws ClassCastException; the default is returned
     * only when the key is absent.
     */
    public static boolean getBooleanSetting(Context context, int keyResId, boolean defaultValue) {
        return getPreferences(context).getBoolean(context.getString(keyResId), defaultValue);
    }

    public static void setBooleanSetting(Context context, int keyResId, boolean value) {
        getPreferences(context).edit().putBoolean(context.getString(keyResId), value).apply();
    }

    /**
     * A missing key yields the empty string, not null.
     */
    public static String getStringSetting(Context context, int keyResId) {
        return getStringSetting(context, keyResId, "");
    }

    public static String getStringSetting(Context context, int keyResId, String defaultValue) {
        return getPreferences(context).getString(context.getString(keyResId), defaultValue);
    }

    public static void setStringSetting(Context context, int keyResId, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the new value.
        getPreferences(context).edit().putString(context.getString(keyResId), value).apply();
    }

    public static long getLongSetting(Context context, int keyResId, long defaultValue) {
        return getPreferences(context).getLong(context.getString(keyResId), defaultValue);
    }

    /**
     * All changes made by batchEdit go into one editor and one apply; if batchEdit throws, apply
     * is never reached and nothing is written.
     */
    public static void setBatchSettings(Context context, BatchEdit batchEdit) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        batchEdit.edit(editor);
        editor.apply();
    }
}
