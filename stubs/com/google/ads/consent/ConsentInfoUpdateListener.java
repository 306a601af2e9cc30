// Stand-in for the legacy Google consent SDK (com.google.android.ads.consent:consent-library, not served here): only the members this project calls.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
