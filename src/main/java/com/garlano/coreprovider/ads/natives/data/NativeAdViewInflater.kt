/*
 * Inflates a native ad layout and looks up each child view by the stored ids, collecting the
 * results into NativeAdViewBindings. The ids are fixed per instance, so one inflater serves every
 * ad using that layout.
 */
package com.garlano.coreprovider.ads.natives.data

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes

data class NativeAdViewInflater(
    @LayoutRes val layoutRes: Int,
    @IdRes val iconFrameId: Int,
    @IdRes val iconViewId: Int,
    @IdRes val mediaViewId: Int,
    @IdRes val headlineViewId: Int,
    @IdRes val callToActionViewId: Int,
    @IdRes val priceViewId: Int,
) {
    fun inflate(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): NativeAdViewBindings {
        // With attachToRoot true, LayoutInflater returns the container itself, so root becomes the
        // container; a non-ViewGroup result throws ClassCastException.
        val root = inflater.inflate(layoutRes, container, attachToRoot) as ViewGroup

        // An id missing from the layout gives a null field, not an error.
        return NativeAdViewBindings(
            root = root,
            iconFrame = root.findViewById(iconFrameId),
            iconView = root.findViewById(iconViewId),
            mediaViewContainer = root.findViewById(mediaViewId),
            headlineView = root.findViewById(headlineViewId),
            callToActionView = root.findViewById(callToActionViewId),
            priceView = root.findViewById(priceViewId),
        )
    }
}
