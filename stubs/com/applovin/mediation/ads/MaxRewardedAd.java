// Stand-in of AppLovin MAX's rewarded ad (the AppLovin SDK is not served): loads and shows as the
// interstitial stand-in does; its screen tells the rewarded listener of the video and the reward.
package com.applovin.mediation.ads;

import android.app.Activity;

public class MaxRewardedAd extends MaxInterstitialAd {
    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity);
    }

    /**
     * Builds a new ad on every call, while AppLovin's getInstance hands back one shared instance
     * per ad unit ID.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId, activity);
    }
}
