// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/** An Ad Manager (GAM) interstitial. */
public class AdManagerInterstitialAd extends InterstitialAd {

    private AdManagerInterstitialAd(String adUnitId, long valueMicros) {
        super(adUnitId, valueMicros);
    }

    /**
     * Context and request are ignored here; only adUnitId decides the answer.
     */
    public static void load(Context context, String adUnitId, AdRequest request, AdManagerInterstitialAdLoadCallback callback) {
        request(adUnitId, value -> callback.onAdLoaded(new AdManagerInterstitialAd(adUnitId, value)), callback::onAdFailedToLoad);
    }
}
