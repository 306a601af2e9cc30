/*
 * Keeps the interstitial and app-open timing state, the zapping click count, the first launch time
 * and the summed ad revenue in one private SharedPreferences file. Every setter writes with apply,
 * so the new value is readable at once and reaches disk later. Reads give fixed defaults for keys
 * never written, and the two dismissal timestamps use different defaults, -1 and 0.
 */
package com.garlano.coreprovider.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state behind the interstitial and app-open rules, and the user's ad revenue (LTV).
 */
public class AdPreferencesUseCase {

    /**
     * Every instance opens the file under this name and so reads and writes the same values.
     */
    private static final String PREFERENCES_NAME = "ad_preferences";
    private static final String KEY_LAST_INTERSTITIAL_DISMISSED = "last_interstitial_dismissed";
    private static final String KEY_LAST_APP_OPEN_DISMISSED = "last_app_open_dismissed";
    private static final String KEY_ZAPPING_CLICK_COUNT = "zapping_click_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch_timestamp";
    private static final String KEY_ANALYTICS_LTV = "analytics_ltv_micros";

    private final SharedPreferences preferences;

    public AdPreferencesUseCase(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // The first construction marks the first launch, from which the time to the first
        // interstitial is counted.
        if (!preferences.contains(KEY_FIRST_LAUNCH)) {
            // Runs only while the key is absent, so later constructions keep the first recorded
            // time.
            preferences.edit().putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis()).apply();
        }
    }

    /** -1 when no interstitial was dismissed yet. */
    public long getTimestampForLastInterstitialDismissed() {
        return preferences.getLong(KEY_LAST_INTERSTITIAL_DISMISSED, -1L);
    }

    public void setTimestampForLastInterstitialDismissed(long timestamp) {
        preferences.edit().putLong(KEY_LAST_INTERSTITIAL_DISMISSED, timestamp).apply();
    }

    /** 0 when no app open ad was dismissed yet. */
    public long getTimestampForLastAppOpenDismissed() {
        return preferences.getLong(KEY_LAST_APP_OPEN_DISMISSED, 0L);
    }

    public void setTimestampForLastAppOpenDismissed(long timestamp) {
        preferences.edit().putLong(KEY_LAST_APP_OPEN_DISMISSED, timestamp).apply();
    }

    public int getZappingClickCount() {
        return preferences.getInt(KEY_ZAPPING_CLICK_COUNT, 0);
    }

    public void setZappingClickCount(int count) {
        preferences.edit().putInt(KEY_ZAPPING_CLICK_COUNT, count).apply();
    }

    /** -1 when unknown. */
    public long getFirstLaunchTimestamp() {
        return preferences.getLong(KEY_FIRST_LAUNCH, -1L);
    }

    /**
     * Restarts the interstitial rules as if one had just been dismissed, with clickCount clicks
     * already counted.
     */
    public void resetInterstitialRules(int clickCount) {
        // One editor writes both values and applies them together, so a reader never sees the new
        // time with the old count.
        preferences.edit()
                .putLong(KEY_LAST_INTERSTITIAL_DISMISSED, System.currentTimeMillis())
                .putInt(KEY_ZAPPING_CLICK_COUNT, clickCount)
                .apply();
    }

    /** Sum of the paid ad values, in micros. */
    public long getAnalyticsLtv() {
        return preferences.getLong(KEY_ANALYTICS_LTV, 0L);
    }

    /**
     * Replaces the stored total; adding a paid value means reading getAnalyticsLtv and writing the
     * sum, so 1,500,000 plus 250,000 micros stores 1,750,000.
     */
    public void setAnalyticsLtv(long ltvMicros) {
        preferences.edit().putLong(KEY_ANALYTICS_LTV, ltvMicros).apply();
    }
}
