// Stand-in of Pangle's native ad (the Pangle SDK is not served): holds the ad's data as loaded.
package com.bytedance.sdk.openadsdk.api.nativeAd;

import java.util.HashMap;
import java.util.Map;

public class PAGNativeAd {
    private final PAGNativeAdData nativeAdData;
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();

    public PAGNativeAd(PAGNativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
    }

    public PAGNativeAdData getNativeAdData() {
        return nativeAdData;
    }

    /** What the ad was served with besides its data (its "tag_id"); the loader fills it. */
    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
