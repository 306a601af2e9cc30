/*
 * Called as a function; enableAds says whether ads are mixed into the grid.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources

/**
 * The grid span that an item (or an ad) takes.
 */
interface GetContentAdsSpanSize {
    operator fun invoke(resources: Resources, enableAds: Boolean): Int
}
