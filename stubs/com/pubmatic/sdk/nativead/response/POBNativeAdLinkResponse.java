// Stand-in for PubMatic OpenWrap's native link (the SDK is not served here): a click URL, its
// fallback and click trackers.
package com.pubmatic.sdk.nativead.response;

import java.util.List;

public class POBNativeAdLinkResponse {
    public final String url;
    public final String fallbackUrl;
    public final List<String> clickTrackers;

    public POBNativeAdLinkResponse(String url, String fallbackUrl, List<String> clickTrackers) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
        this.clickTrackers = clickTrackers;
    }
}
