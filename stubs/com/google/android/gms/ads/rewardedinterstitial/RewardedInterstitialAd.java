// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads.rewardedinterstitial;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandInFullScreenAd;

public class RewardedInterstitialAd extends StandInFullScreenAd {

    private RewardedInterstitialAd(String adUnitId, long valueMicros) {
        super(adUnitId, valueMicros);
    }

    /**
     * Context and request are ignored here; only adUnitId decides the answer.
     */
    public static void load(Context context, String adUnitId, AdRequest request, RewardedInterstitialAdLoadCallback callback) {
        request(adUnitId, value -> callback.onAdLoaded(new RewardedInterstitialAd(adUnitId, value)), callback::onAdFailedToLoad);
    }
}
