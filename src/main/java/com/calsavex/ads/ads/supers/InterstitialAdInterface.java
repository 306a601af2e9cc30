/*
 * Empty marker interface for interstitial ad types; it declares no methods.
 */
package com.calsavex.ads.ads.supers;

public interface InterstitialAdInterface {
}
