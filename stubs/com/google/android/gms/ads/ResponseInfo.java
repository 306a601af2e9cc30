// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

/** What the server answered for a loaded ad: the stand-in serves its own (AdMob) ads. */
public class ResponseInfo {
    private static final String ADMOB_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    /**
     * Always the AdMob adapter here; the SDK names whichever network filled.
     */
    public String getMediationAdapterClassName() {
        return ADMOB_ADAPTER;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.singletonList(new AdapterResponseInfo(ADMOB_ADAPTER, null));
    }
}
