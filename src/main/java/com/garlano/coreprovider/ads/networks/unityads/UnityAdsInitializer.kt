/*
 * Sends consent to Unity Ads as the gdpr.consent metadata flag. The legacy path takes a plain
 * boolean, and the GDPR path reads the flag from Google Additional Consent for the provider id
 * held in GOOGLE_AC_PROVIDER_ID.
 */
package com.garlano.coreprovider.ads.networks.unityads

import android.content.Context

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.unity3d.ads.metadata.MetaData

object UnityAdsInitializer {

    private const val GOOGLE_AC_PROVIDER_ID = "3234"

    fun changeLegacyConsent(context: Context, userConsented: Boolean) {
        MetaData(context).apply {
            set("gdpr.consent", userConsented)
            commit()
        }
    }

    fun changeGdprConsent(context: Context, additionalConsent: TcfGoogleAdditionalConsent) {
        val userConsented =
            additionalConsent.hasUserConsented(GOOGLE_AC_PROVIDER_ID)
        MetaData(context).apply {
            set("gdpr.consent", userConsented)
            commit()
        }
    }

}
