/*
 * Reads the version 1 payload as a dot-separated list of provider ids.
 */
package com.garlano.coreprovider.consent.tcfextensions.googleac

internal class TcfGoogleAdditionalConsentV1 private constructor(
    private val atpProviders: List<String>
) : TcfGoogleAdditionalConsent {

    companion object {
        fun decode(payload: String) : TcfGoogleAdditionalConsentV1 {
            return TcfGoogleAdditionalConsentV1(payload.split('.'))
        }
    }

    /**
     * Exact membership: payload "12.34" consents to "34" but not to "3".
     */
    override fun hasUserConsented(providerId: String) = atpProviders.contains(providerId)
}
