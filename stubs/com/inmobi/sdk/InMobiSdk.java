// Stand-in for the InMobi SDK (com.inmobi.monetization:inmobi-ads, not served here): only the members this project calls; the consent is kept in memory.
package com.inmobi.sdk;

import org.json.JSONObject;

public final class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
    public static final String IM_GDPR_CONSENT_GDPR_APPLIES = "gdpr";
    public static final String IM_GDPR_CONSENT_IAB = "gdpr_consent";

    private static JSONObject consent;

    private InMobiSdk() {
    }

    public static synchronized void updateGDPRConsent(JSONObject consentObject) {
        consent = consentObject;
    }

    public static synchronized JSONObject getGDPRConsent() {
        return consent;
    }

    public static String getVersion() {
        // A fixed version string here, whereas InMobi reports the version of the SDK that is built
        // in.
        return "10.6.2";
    }
}
