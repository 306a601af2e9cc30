// Stand-in for PubMatic OpenWrap's native ad view listener (the SDK is not served here): what a
// POBNativeAdViewHandler reports to; the renderer is one.
package com.pubmatic.sdk.nativead;

public interface POBNativeAdViewListener {
}
