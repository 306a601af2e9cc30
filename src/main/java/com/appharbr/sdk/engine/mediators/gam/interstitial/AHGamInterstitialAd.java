/*
 * Holds one settable ad reference, which is null until setInterstitialAd is called;
 * getGamInterstitialAd reads the same field.
 */
package com.appharbr.sdk.engine.mediators.gam.interstitial;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;

/**
 * The publisher's handle for one GAM interstitial: it keys the ad in the SDK's registry and holds
 * the loaded ad once the SDK's load callback has it.
 */
public class AHGamInterstitialAd {
    private AdManagerInterstitialAd interstitialAd;

    public AdManagerInterstitialAd getGamInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Each call replaces the held ad; passing null clears it.
     */
    public void setInterstitialAd(AdManagerInterstitialAd interstitialAd) {
        this.interstitialAd = interstitialAd;
    }
}
