/*
 * Wraps one placement reference id, fixed at construction and read through its getter.
 */
package com.appharbr.sdk.engine.mediators.vungle.interstitial

/** The publisher's handle for one Vungle interstitial: Vungle plays it by its placement. */
class VungleInterstitialAd(private val placementReferenceId: String) {
    fun getPlacementReferenceId(): String = placementReferenceId
}
