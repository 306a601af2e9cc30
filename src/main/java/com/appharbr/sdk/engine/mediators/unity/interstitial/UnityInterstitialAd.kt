/*
 * Wraps one surfacing id, fixed at construction and read through its getter.
 */
package com.appharbr.sdk.engine.mediators.unity.interstitial

/** The publisher's handle for one Unity interstitial: Unity shows it by its placement (surfacing id). */
class UnityInterstitialAd(private val surfacingId: String) {
    fun getSurfacingId(): String = surfacingId
}
