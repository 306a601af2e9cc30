// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads.nativead;

/** A native ad of a custom format defined in Ad Manager. */
public interface NativeCustomFormatAd {
    MediaContent getMediaContent();
}
