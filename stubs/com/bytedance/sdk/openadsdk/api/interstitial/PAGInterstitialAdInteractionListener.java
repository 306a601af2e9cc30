// Stand-in of the Pangle SDK's interstitial interaction listener (the Pangle SDK is not served).
package com.bytedance.sdk.openadsdk.api.interstitial;

public interface PAGInterstitialAdInteractionListener {
    void onAdShowed();

    void onAdClicked();

    void onAdDismissed();
}
