/*
 * Reads the IP-based coordinates, stored as strings in the app's preferences, and returns them as
 * a UserLocation.
 */
package com.garlano.ituner.usecases.location

import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers

/**
 * The last location known to the app: the one its IP geolocation stored (AppSettingsManager), or
 * 0,0 before any was stored.
 */
object GetLastLocationAny {
    operator fun invoke(): UserLocation {
        val context = MyApplication.getInstance()
        val latitude = PreferencesHelpers.getStringSetting(context, R.string.pref_key_location_ip_latitude, "").toDoubleOrNull()
        val longitude = PreferencesHelpers.getStringSetting(context, R.string.pref_key_location_ip_longitude, "").toDoubleOrNull()
        // Each coordinate falls back on its own, so a stored latitude of 41.1 with no longitude
        // gives 41.1,0.0.
        return UserLocation(latitude ?: 0.0, longitude ?: 0.0)
    }
}
