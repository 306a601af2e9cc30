// Stand-in for PubMatic OpenWrap's native ad (the SDK is not served here): holds the app's
// listener.
package com.pubmatic.sdk.nativead;

public class POBNativeAdProvider {
    public POBNativeAdListener nativeAdListener;
}
