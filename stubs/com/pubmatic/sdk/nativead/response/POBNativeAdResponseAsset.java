// Stand-in for PubMatic OpenWrap's native asset (the SDK is not served here): its id and its own
// link, if any.
package com.pubmatic.sdk.nativead.response;

public class POBNativeAdResponseAsset {
    public final int assetId;
    public final POBNativeAdLinkResponse assetLink;

    public POBNativeAdResponseAsset(int assetId, POBNativeAdLinkResponse assetLink) {
        this.assetId = assetId;
        this.assetLink = assetLink;
    }
}
