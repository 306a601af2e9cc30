/*
 * Callbacks for consent changes from the CMP and from the legacy screen; the popup callback has an
 * empty default body.
 */
package com.garlano.coreprovider.consent.listeners

import com.garlano.coreprovider.consent.CmpConsentResult

interface AdsCmpListener {
    fun onCmpConsentChanged(hasConsent: Boolean, confirmResult: CmpConsentResult)

    fun onCmpPopupDisplayed(displayed: Boolean) {}

    fun onLegacyConsentChanged(didOrDidNotConsent: Boolean)
}
