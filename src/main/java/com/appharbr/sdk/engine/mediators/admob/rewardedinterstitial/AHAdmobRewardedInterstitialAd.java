/*
 * Holds one settable rewarded interstitial, which is null until setRewardedInterstitialAd runs;
 * the getter returns the field as it stands.
 */
package com.appharbr.sdk.engine.mediators.admob.rewardedinterstitial;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;

/**
 * The publisher's handle for one AdMob rewarded interstitial: it keys the ad in the SDK's registry
 * and holds the loaded ad once the SDK's load callback has it.
 */
public class AHAdmobRewardedInterstitialAd {
    private RewardedInterstitialAd rewardedInterstitialAd;

    public RewardedInterstitialAd getRewardedInterstitialAd() {
        return rewardedInterstitialAd;
    }

    /**
     * Each call replaces the held ad, and passing null clears it, so the getter then returns null.
     */
    public void setRewardedInterstitialAd(RewardedInterstitialAd rewardedInterstitialAd) {
        this.rewardedInterstitialAd = rewardedInterstitialAd;
    }
}
