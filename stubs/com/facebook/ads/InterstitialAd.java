// Stand-in of Meta Audience Network's interstitial (not served): a type that adcore looks for in a mediated ad.
package com.facebook.ads;

public class InterstitialAd {
}
