/*
 * Holds one settable ad reference, which is null until setRewardedAd is called; the getter only
 * reads it back.
 */
package com.appharbr.sdk.engine.mediators.admob.rewarded;

import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * The publisher's handle for one AdMob rewarded ad: it keys the ad in the SDK's registry and holds
 * the loaded ad once the SDK's load callback has it.
 */
public class AHAdMobRewardedAd {
    private RewardedAd rewardedAd;

    public RewardedAd getAdMobRewardedAd() {
        return rewardedAd;
    }

    /**
     * A later call replaces the held ad, and passing null clears it.
     */
    public void setRewardedAd(RewardedAd rewardedAd) {
        this.rewardedAd = rewardedAd;
    }
}
