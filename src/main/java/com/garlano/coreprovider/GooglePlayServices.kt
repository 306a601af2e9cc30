/*
 * Wraps GoogleApiAvailability to report whether Google Play services are usable on the device.
 * isAvailable reduces the status code to a SUCCESS check, and getAvailabilityResult returns the
 * raw code. exists is looser: it also counts an installed copy that needs an update or is being
 * updated. No state is kept, so every call queries the library again.
 */
package com.garlano.coreprovider

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

object GooglePlayServices {

    @JvmStatic
    fun isAvailable(context: Context): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val apiAvailable = googleApiAvailability
            .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        return apiAvailable
    }

    @JvmStatic
    fun getAvailabilityResult(context: Context): Int {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val availabilityResult = googleApiAvailability.isGooglePlayServicesAvailable(context)
        return availabilityResult
    }

    @JvmStatic
    fun exists(context: Context): Boolean {
        val googleApiAvailability = GoogleApiAvailability.getInstance()
        val quickCheck = googleApiAvailability.isGooglePlayServicesAvailable(context)
        // A SUCCESS result skips the when block and reaches the final return true.
        if (quickCheck != ConnectionResult.SUCCESS)
        {
            // Services that are installed but need an update (or are updating) still count as present
            when (quickCheck)
            {
                // Any other non-success code, such as a missing or disabled service, returns
                // false.
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED,
                ConnectionResult.SERVICE_UPDATING -> return true
                else -> return false
            }
        }

        return true
    }
}
