/*
 * Holds the ironSource app key and uses it to decide whether lifecycle and consent calls reach the
 * SDK. init must run first. After that, pause and resume are forwarded for every activity except
 * ironSource's own, and consent is passed as a single boolean.
 */
package com.garlano.coreprovider.ads.networks.ironsource

import android.app.Activity
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.ironsource.mediationsdk.IronSource
import com.ironsource.sdk.controller.ControllerActivity

object IronSourceInitializer {

    private const val GOOGLE_AC_PROVIDER_ID = "2878"
    /**
     * Set only by init, and read by isConfigured, so calling any other method before init throws
     * on this lateinit property. A blank key makes all calls no-ops.
     */
    private lateinit var appKey: String

    @JvmStatic
    fun init(appKey: String) {
        this.appKey = appKey
    }

    private fun isActivityFromIronSource(activity: Activity): Boolean = activity is ControllerActivity

    private fun isConfigured() = appKey.isNotBlank()

    @JvmStatic
    fun pause(activity: Activity) {
        // ironSource's ControllerActivity is skipped, so only other activities forward onPause and
        // onResume to the SDK.
        if (isConfigured() && !isActivityFromIronSource(activity)) {
            IronSource.onPause(activity)
        }
    }

    @JvmStatic
    fun resume(activity: Activity) {
        if (isConfigured() && !isActivityFromIronSource(activity)) {
            IronSource.onResume(activity)
        }
    }

    @JvmStatic
    fun updateGdprConsent(additionalConsent: TcfGoogleAdditionalConsent) {
        if(isConfigured()) {
            // The consent boolean is whether the additional consent reports GOOGLE_AC_PROVIDER_ID
            // as consented.
            IronSource.setConsent(additionalConsent.hasUserConsented(GOOGLE_AC_PROVIDER_ID))
        }
    }

    fun updateLegacyConsent(isConsentAccepted: Boolean) {
        if(isConfigured()) {
            IronSource.setConsent(isConsentAccepted)
        }
    }
}
