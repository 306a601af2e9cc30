// Stand-in for the DT Exchange (Fyber Marketplace) SDK (com.fyber:marketplace-sdk, not served here): only the members this project calls; settings are kept in memory.
package com.fyber.inneractive.sdk.external;

public final class InneractiveAdManager {
    private static boolean muteVideo;
    private static Boolean gdprConsent;
    private static String gdprConsentString;

    private InneractiveAdManager() {
    }

    public static synchronized void setMuteVideo(boolean mute) { muteVideo = mute; }

    public static synchronized boolean getMuteVideo() { return muteVideo; }

    public static synchronized void setGdprConsent(boolean consent) { gdprConsent = consent; }

    public static synchronized Boolean getGdprConsent() { return gdprConsent; }

    public static synchronized void setGdprConsentString(String consentString) { gdprConsentString = consentString; }

    public static synchronized String getGdprConsentString() { return gdprConsentString; }

    public static synchronized void clearGdprConsentData() {
        gdprConsent = null;
        gdprConsentString = null;
    }

    public static synchronized void destroy() {
        muteVideo = false;
    }

    public static String getVersion() { return "8.2.5"; }
}
