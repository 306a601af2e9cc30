// Stand-in for PubMatic OpenWrap's native event tracking method (the SDK is not served here).
package com.pubmatic.sdk.openwrap.core.nativead;

public enum POBNativeEventTrackingMethod {
    IMAGE,
    JAVASCRIPT
}
