/*
 * Fetches the device's last known location through the fused location client. Latitude and
 * longitude go to the success callback; a missing permission or a failed task goes to the optional
 * failure callback.
 */
package com.garlano.coreprovider.location

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.location.LocationServices

class LocationProviderImpl(private val context: Context): LocationProvider {
    @SuppressLint("MissingPermission")
    override fun getLastLocation(
        onSuccess: (LocationValue) -> Unit,
        onFailure: ((Throwable) -> Unit)?
    ) {
        if (LocationProvider.hasPermission(context)) {
            val client = LocationServices.getFusedLocationProviderClient(context)
            // If the client has no cached location, the result is null and neither callback is
            // invoked.
            client.lastLocation
                .addOnSuccessListener { location ->
                    if (location != null) {
                        onSuccess(LocationValue(location.latitude, location.longitude))
                    }
                }
                .addOnFailureListener { onFailure?.invoke(it) }
        } else {
            onFailure?.invoke(RuntimeException("Location permissions were not granted"))
        }
    }
}
