/*
 * Passes GDPR consent to InMobi as a JSON object. init and updateGdprConsent share one builder
 * that carries the TC string. The legacy path builds a different object with an availability flag
 * and a literal "gdpr" key.
 */
package com.garlano.coreprovider.ads.networks.inmobi

import com.inmobi.sdk.InMobiSdk
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object InMobiInitializer {

    /**
     * With (true, s) the object holds applies "1", the IAB string s and available true. With
     * (false, s) it holds only applies "0", and s is dropped.
     */
    private fun updateSdkConsent(userInsideConsentRegion : Boolean,
                                 iabConsentString : String) {
        val consentObject = JSONObject()
        consentObject.put(
            InMobiSdk.IM_GDPR_CONSENT_GDPR_APPLIES,
            if (userInsideConsentRegion) "1" else "0"
        )
        if (userInsideConsentRegion) {
            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_IAB, iabConsentString)
            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
        }
        InMobiSdk.updateGDPRConsent(consentObject)
    }

    fun init(userInsideConsentRegion : Boolean, tcString: String) {
        updateSdkConsent(userInsideConsentRegion, tcString)
    }

    fun updateGdprConsent(isUserInsideConsentRegion : Boolean,
                          tcString: String) {
        updateSdkConsent(isUserInsideConsentRegion, tcString)
    }

    fun updateLegacyConsent(isUserInsideConsentRegion : Boolean,
                            isConsentSet: Boolean){
        // A JSONException is logged, and the object is still sent with whatever keys were put
        // before the failure.
        val consentObject = JSONObject()
        try {
            if (isConsentSet) {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, true)
            } else {
                consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, false)
            }
            consentObject.put("gdpr", if (isUserInsideConsentRegion) "1" else "0")
        } catch (exception: JSONException) {
            Timber.e(exception, "Error while changing consent")
        }

        InMobiSdk.updateGDPRConsent(consentObject)
    }
}
