/*
 * Contract for asking for the last known location through callbacks, with an optional failure
 * callback. The companion answers whether the fine or the coarse location permission is granted;
 * either one alone is enough, and the coarse check runs only when fine is not granted.
 */
package com.garlano.coreprovider.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

interface LocationProvider {
    fun getLastLocation(onSuccess: (LocationValue) -> Unit, onFailure: ((Throwable) -> Unit)?)

    companion object {
        fun hasPermission(context: Context): Boolean =
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }
}
