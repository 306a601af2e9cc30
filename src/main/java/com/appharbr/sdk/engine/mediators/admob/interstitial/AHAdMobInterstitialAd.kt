/*
 * A mutable holder: interstitialAd is set from outside and adMobInterstitialAd reads it back, and
 * both are null until then.
 */
package com.appharbr.sdk.engine.mediators.admob.interstitial

import com.google.android.gms.ads.interstitial.InterstitialAd

/**
 * The publisher's handle for one AdMob interstitial: it keys the ad in the SDK's registry and
 * holds the loaded InterstitialAd once the SDK's load callback has it.
 */
class AHAdMobInterstitialAd {
    var interstitialAd: InterstitialAd? = null

    val adMobInterstitialAd: InterstitialAd? get() = interstitialAd
}
