/*
 * Always returns an ad interval of 15, whatever resources are passed in.
 */
package com.tordato.countryradios.remoteconfig

import android.content.res.Resources

import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval

class AdapterAdInterval : GetAdapterAdInterval {
    override fun invoke(resources: Resources): Int {
        return 15
    }
}
