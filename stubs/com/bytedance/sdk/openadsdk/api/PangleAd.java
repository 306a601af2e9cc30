// Stand-in of the Pangle SDK's loaded ad base (the Pangle SDK is not served): the extras the ad
// was served with, such as its "tag_id".
package com.bytedance.sdk.openadsdk.api;

import java.util.Map;

public class PangleAd {
    private final Map<String, Object> mediaExtraInfo;

    public PangleAd(Map<String, Object> mediaExtraInfo) {
        this.mediaExtraInfo = mediaExtraInfo;
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
