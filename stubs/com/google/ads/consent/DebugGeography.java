// Stand-in for the legacy Google consent SDK (com.google.android.ads.consent:consent-library, not served here): only the members this project calls.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA,
    DEBUG_GEOGRAPHY_NOT_EEA
}
