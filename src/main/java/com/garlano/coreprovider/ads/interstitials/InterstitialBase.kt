/*
 * Contract for one interstitial network: load against an Activity with listeners and a trace
 * suffix, show answering a Boolean, and destroy.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener

interface InterstitialBase {
    fun load(
        activity: Activity,
        legacyPersonalizedAdsDisabled: Boolean?,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        traceSuffix: String
    )

    fun show(activity: Activity): Boolean

    fun destroy()
}
