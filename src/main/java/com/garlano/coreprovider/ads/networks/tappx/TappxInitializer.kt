/*
 * Forwards consent choices to the Tappx SDK's privacy manager. init turns off the SDK's automatic
 * privacy disclaimer, and the two update methods grant or deny personal-info consent.
 * updateLegacyConsent maps a plain yes/no. updateGdprConsent acts only when GDPR applies, and it
 * passes the TC string only when consent is granted.
 */
package com.garlano.coreprovider.ads.networks.tappx

import android.app.Application

import com.tappx.sdk.android.Tappx

object TappxInitializer {

    fun init(application: Application) {
        with(Tappx.getPrivacyManager(application)) {
            setAutoPrivacyDisclaimerEnabled(false)
        }
    }

    fun updateLegacyConsent(application: Application, userConsented: Boolean) {
        with(Tappx.getPrivacyManager(application)) {
            if (userConsented) {
                grantPersonalInfoConsent()
            } else {
                denyPersonalInfoConsent()
            }
        }
    }

    fun updateGdprConsent(
        application: Application,
        gdprApplies: Boolean,
        hasConsentForVendor: Boolean,
        tcString: String
    ) {
        // When GDPR does not apply, nothing is sent to the SDK and no grant or denial is recorded
        // by this call.
        if (gdprApplies) {
            with(Tappx.getPrivacyManager(application)) {
                if (hasConsentForVendor) {
                    grantPersonalInfoConsent()
                    setGDPRConsent(tcString)
                } else {
                    // On denial the TC string is not passed to the SDK.
                    denyPersonalInfoConsent()
                }
            }
        }
    }

}
