// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean initialized;
    private static float appVolume = 1f;
    private static boolean appMuted;

    private MobileAds() {
    }

    /**
     * Only sets a flag in this stub; the real SDK starts initializing itself and its mediation
     * adapters.
     */
    public static synchronized void initialize(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static synchronized void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static synchronized void setAppVolume(float volume) {
        appVolume = volume;
    }

    public static synchronized float getAppVolume() {
        return appVolume;
    }

    public static synchronized void setAppMuted(boolean muted) {
        appMuted = muted;
    }

    public static synchronized boolean isAppMuted() {
        return appMuted;
    }

    /**
     * A fixed version in this stub; the real SDK reports the version actually linked in.
     */
    public static VersionInfo getVersion() {
        return new VersionInfo(23, 6, 0);
    }
}
