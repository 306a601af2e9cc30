/*
 * Starts the Criteo SDK with debug logs turned off, under the given publisher id.
 */
package com.garlano.coreprovider.ads.networks.criteo

import android.app.Application
import com.criteo.publisher.Criteo
import com.criteo.publisher.CriteoInitException
import timber.log.Timber

object CriteoInitializer {

    @JvmStatic
    fun init(
        application: Application,
        publisherId: String
    ) {
        // A CriteoInitException is printed instead of being rethrown, so the caller continues
        // without Criteo.
        try {
            Timber.d("Calling Criteo.Builder() init")
            Criteo.Builder(application, publisherId)
                .debugLogsEnabled(false)
                .init()
        } catch (e: CriteoInitException) {
            e.printStackTrace()
        }
    }

    fun changeLegacyConsent() {
    }

    fun changeConsent() {
    }
}
