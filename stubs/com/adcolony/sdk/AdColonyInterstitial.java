// Stand-in for the AdColony SDK's full-screen ad (com.adcolony.sdk, not served): the object the
// SDK keeps for a loaded interstitial or rewarded ad, which holds the ad's WebView.
package com.adcolony.sdk;

/**
 * Empty in this stub, with no show or destroy, both of which AdColony's class has.
 */
public class AdColonyInterstitial {
}
