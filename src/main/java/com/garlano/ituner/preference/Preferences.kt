/*
 * A holder for app-wide values. It reaches the preferences through the application singleton
 * instead of a passed-in context.
 */
package com.garlano.ituner.preference

import com.garlano.ituner.MyApplication
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers
import java.util.UUID

/**
 * App-wide stored values read without a context.
 */
object Preferences {
    /**
     * This install's token for the API: made once at random, then kept in the preferences.
     */
    @JvmStatic
    @Synchronized
    fun getDeviceToken(): String {
        val app = MyApplication.getInstance()
        val stored = PreferencesHelpers.getStringSetting(app, R.string.pref_key_device_token)
        // Any non-empty stored value is returned as it is; an empty one leads to a new random
        // UUID, which is saved and returned.
        if (stored.isNotEmpty()) {
            return stored
        }
        val token = UUID.randomUUID().toString()
        PreferencesHelpers.setStringSetting(app, R.string.pref_key_device_token, token)
        return token
    }
}
