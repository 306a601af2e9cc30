/*
 * Sends analytics events and user properties straight to FirebaseAnalytics. Every new instance
 * first tags the user with DEVICE_PLATFORM set to google.
 */
package com.garlano.coreprovider.analytics

import android.content.Context
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseAnalyticsService(val applicationContext: Context) : AnalyticsService {

    private val firebase = FirebaseAnalytics.getInstance(applicationContext)

    init {
        setUserProperty("DEVICE_PLATFORM", "google")
    }

    override fun logEvent(eventName: String, bundle: Bundle?) {
        firebase.logEvent(eventName, bundle)
    }

    /**
     * A null value clears the user property in Firebase.
     */
    override fun setUserProperty(userProperty: String, value: String?) {
        firebase.setUserProperty(userProperty, value)
    }

}
