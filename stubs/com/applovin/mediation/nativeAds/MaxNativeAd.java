// Stand-in of AppLovin MAX's native ad fields (the AppLovin SDK is not served).
package com.applovin.mediation.nativeAds;

import android.net.Uri;

public class MaxNativeAd {
    public static class MaxNativeAdImage {
        private final Uri uri;

        public MaxNativeAdImage(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() { return uri; }
    }

    private final MaxNativeAdImage icon;
    private final String title, advertiser, body, callToAction;
    private final float mediaContentAspectRatio;

    /**
     * The SDK's MaxNativeAd is built through MaxNativeAd.Builder, but this stub takes these six
     * values directly and keeps them as given.
     */
    public MaxNativeAd(MaxNativeAdImage icon, String title, String advertiser, String body, String callToAction, float mediaContentAspectRatio) {
        this.icon = icon;
        this.title = title;
        this.advertiser = advertiser;
        this.body = body;
        this.callToAction = callToAction;
        this.mediaContentAspectRatio = mediaContentAspectRatio;
    }

    public MaxNativeAdImage getIcon() { return icon; }

    public String getTitle() { return title; }

    public String getAdvertiser() { return advertiser; }

    public String getBody() { return body; }

    public String getCallToAction() { return callToAction; }

    public float getMediaContentAspectRatio() { return mediaContentAspectRatio; }
}
