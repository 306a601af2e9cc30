/*
 * Gives every caller the same device id: sync reads it from its own preferences file, creates and
 * stores it on first use, then passes it to the listener.
 */
package com.garlano.mytuner.dataprovider.helpers.openudid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.Locale;

/**
 * The device's OpenUDID: made once (from ANDROID_ID, or 64 random bits when there is none) and
 * kept in the app's preferences, so every later sync hands on the same id.
 */
public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";

    public interface OpenUDIDListener {
        void openUDIDInitialized(String udid);
    }

    private OpenUDID_manager() {
    }

    /**
     * synchronized so that two first-run calls cannot each create and store a different id; the
     * listener also runs under this lock, on the caller's thread.
     */
    public static synchronized void sync(Context context, OpenUDIDListener listener) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = preferences.getString(PREF_KEY, null);
        if (udid == null) {
            udid = generateOpenUDID(context);
            // apply writes asynchronously, but later calls in this process already see the stored
            // id.
            preferences.edit().putString(PREF_KEY, udid).apply();
        }
        listener.openUDIDInitialized(udid);
    }

    @SuppressLint("HardwareIds")
    private static String generateOpenUDID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An ANDROID_ID that is null or shorter than 15 characters is not used.
        if (androidId != null && androidId.length() >= 15) {
            return androidId;
        }
        // nextLong is printed as 16 lower-case hex digits, zero-padded; a negative value shows its
        // two's-complement bits, e.g. -1 gives ffffffffffffffff.
        return String.format(Locale.US, "%016x", new SecureRandom().nextLong());
    }
}
