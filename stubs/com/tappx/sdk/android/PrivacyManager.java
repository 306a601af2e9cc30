// Stand-in for the Tappx SDK (com.tappx.sdk.android:tappx-sdk, not served here): the privacy settings are kept in memory.
package com.tappx.sdk.android;

public class PrivacyManager {
    private boolean autoPrivacyDisclaimerEnabled = true;
    private Boolean personalInfoConsent;
    private String gdprConsent;

    public synchronized void setAutoPrivacyDisclaimerEnabled(boolean enabled) { autoPrivacyDisclaimerEnabled = enabled; }

    public synchronized boolean isAutoPrivacyDisclaimerEnabled() { return autoPrivacyDisclaimerEnabled; }

    public synchronized void grantPersonalInfoConsent() { personalInfoConsent = true; }

    public synchronized void denyPersonalInfoConsent() { personalInfoConsent = false; }

    public synchronized Boolean getPersonalInfoConsent() { return personalInfoConsent; }

    public synchronized void setGDPRConsent(String consent) { gdprConsent = consent; }

    public synchronized String getGDPRConsent() { return gdprConsent; }
}
