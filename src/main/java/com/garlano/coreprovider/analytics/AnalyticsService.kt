/*
 * Contract for logging named events and setting user properties; the event bundle defaults to
 * null.
 */
package com.garlano.coreprovider.analytics

import android.os.Bundle

interface AnalyticsService {
    fun logEvent(eventName: String, bundle: Bundle? = null)
    fun setUserProperty(userProperty: String, value: String?)
}
