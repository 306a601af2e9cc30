/*
 * Wraps one placement reference id, fixed at construction and read through its getter.
 */
package com.appharbr.sdk.engine.mediators.vungle.rewarded

/** The publisher's handle for one Vungle rewarded ad: Vungle plays it by its placement. */
class VungleRewardedAd(private val placementReferenceId: String) {
    fun getPlacementReferenceId(): String = placementReferenceId
}
