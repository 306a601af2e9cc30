// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served here): only the members this project calls.
package com.chartboost.sdk.ads;

/** A Chartboost ad (banner, interstitial or rewarded) of one location. */
public interface Ad {
    String getLocation();
}
