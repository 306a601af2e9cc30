// Stand-in of Pangle's native ad (the Pangle SDK is not served): holds the ad's data as loaded.
package com.bytedance.sdk.openadsdk.api.nativeAd;

public class PAGNativeAd {
    private final PAGNativeAdData nativeAdData;

    public PAGNativeAd(PAGNativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }
}
