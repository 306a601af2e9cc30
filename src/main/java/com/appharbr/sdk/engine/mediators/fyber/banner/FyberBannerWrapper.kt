/*
 * Pairs a banner's container view with its placement id; both are fixed at construction and read
 * through getters.
 */
package com.appharbr.sdk.engine.mediators.fyber.banner

import android.view.ViewGroup

/** The publisher's handle for one Fyber banner: the view that holds it and its placement. */
class FyberBannerWrapper(private val container: ViewGroup, private val placementId: String) {
    fun getContainer(): ViewGroup = container

    fun getPlacementId(): String = placementId
}
