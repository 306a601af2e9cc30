// Stand-in for the Meta Audience Network SDK (com.facebook.android:audience-network-sdk, not served here): only the members this project calls.
package com.facebook.ads;

/** The publisher's listener of an Audience Network banner. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
