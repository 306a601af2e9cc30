/*
 * Returns a content ad span of 1 when ads are enabled and 4 when they are not, ignoring resources.
 */
package com.tordato.countryradios.remoteconfig

import android.content.res.Resources

import com.tordato.countryradios.screens.common.adapters.GetContentAdsSpanSize

class ContentAdsSpanSize : GetContentAdsSpanSize {
    override fun invoke(resources: Resources, enableAds: Boolean): Int {
        return if (enableAds) 1 else 4
    }
}
