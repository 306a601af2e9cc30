/*
 * Contract for one app-open ad: it loads against the Application, reports to an optional load
 * listener and to a paid-event listener, and shows on an Activity, answering a Boolean.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

interface AppOpenAdBase {
    fun load(
        app: Application,
        legacyPersonalizedAdsDisabled: Boolean?,
        listener: AppOpenAdLoadListener?,
        paidEventListener: AdsPaidEventListener
    )

    fun show(activity: Activity, listener: AppOpenAdShowListener): Boolean

    fun isAdLoaded(): Boolean

    fun destroy()
}
