// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads.interstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public class InterstitialAd extends StandInFullScreenAd {

    protected InterstitialAd(String adUnitId, long valueMicros) {
        super(adUnitId, valueMicros);
    }

    /**
     * Context and request are ignored here; only adUnitId decides the answer.
     */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        request(adUnitId, value -> callback.onAdLoaded(new InterstitialAd(adUnitId, value)), callback::onAdFailedToLoad);
    }
}
