// Stand-in for the DT Exchange (Fyber Marketplace) SDK's rewarded listener (com.fyber:marketplace-sdk, not served here).
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(Object adSpot);
}
