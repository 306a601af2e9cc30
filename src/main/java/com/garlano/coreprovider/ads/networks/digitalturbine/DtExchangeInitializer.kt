/*
 * Forwards mute, teardown and consent settings to the DT Exchange ad manager.
 */
package com.garlano.coreprovider.ads.networks.digitalturbine

import com.fyber.inneractive.sdk.external.InneractiveAdManager

object DtExchangeInitializer {

    fun init() {
        InneractiveAdManager.setMuteVideo(true)
    }

    fun destroy() {
        InneractiveAdManager.destroy()
    }

    fun updateLegacyConsent(gdprConsent : Boolean) {
        InneractiveAdManager.setGdprConsent(gdprConsent)
    }

    /**
     * A false userConsent clears the stored consent data instead of setting the flag to false, and
     * the tcString is then ignored.
     */
    fun updateGdprConsent(userConsent: Boolean, tcString: String) {
        if (userConsent) {
            InneractiveAdManager.setGdprConsent(userConsent)
            InneractiveAdManager.setGdprConsentString(tcString)
        } else {
            InneractiveAdManager.clearGdprConsentData()
        }
    }
}
