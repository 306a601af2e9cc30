// Stand-in of AppLovin MAX's banner internals (the AppLovin SDK is not served): the ad unit and
// the listener of one MaxAdView.
package com.applovin.impl.mediation.ads;

public class MaxAdViewImpl {
    public final String adUnitId;
    public Object adListener;

    public MaxAdViewImpl(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
