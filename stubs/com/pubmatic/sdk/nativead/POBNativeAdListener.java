// Stand-in for PubMatic OpenWrap's native ad listener (the SDK is not served here): the app's
// callbacks for impressions and clicks.
package com.pubmatic.sdk.nativead;

public interface POBNativeAdListener {
    void onNativeAdImpression(POBNativeAdProvider ad);

    void onNativeAdClicked(POBNativeAdProvider ad);

    void onNativeAdClicked(POBNativeAdProvider ad, String assetId);
}
