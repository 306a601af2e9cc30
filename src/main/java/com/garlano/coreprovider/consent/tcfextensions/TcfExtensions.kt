/*
 * Routes a Google Additional Consent string to its versioned decoder, choosing it by the text
 * before the first tilde.
 */
package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsentV1

object TcfExtensions {

    /**
     * Example: "1~a.b" gives version "1" and payload "a.b". Without a tilde, split[1] throws
     * IndexOutOfBoundsException; text after a second tilde is ignored.
     */
    fun decodeGoogleAdditionalConsent(value: String): TcfGoogleAdditionalConsent {
        val split = value.split('~')
        val version = split[0]
        val payload = split[1]
        return when (version) {
            "1" -> TcfGoogleAdditionalConsentV1.decode(payload)
            else -> throw RuntimeException("Unrecognized version $version for Google Additional Consent Mode")
        }
    }
}
