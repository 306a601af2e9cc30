/*
 * Wraps one placement id, fixed at construction and read through its getter.
 */
package com.appharbr.sdk.engine.mediators.ironsource.rewarded

/** The publisher's handle for one ironSource rewarded ad: LevelPlay shows it by its placement. */
class IronsourceRewardedAd(private val placementId: String) {
    fun getPlacementId(): String = placementId
}
