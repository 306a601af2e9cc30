/*
 * Takes Resources so the count can follow the device configuration; called as a function.
 */
package com.tordato.countryradios.screens.common.adapters

import android.content.res.Resources

/**
 * How many content items stand between two native ads.
 */
interface GetAdapterAdInterval {
    operator fun invoke(resources: Resources): Int
}
