package com.garlano.coreprovider.consent.tcfextensions.googleac

interface TcfGoogleAdditionalConsent {

    fun hasUserConsented(providerId: String) : Boolean

    /**
     * Used when no additional consent string can be decoded. Inside GDPR every provider counts as
     * refused, outside every provider counts as allowed.
     */
    class Default(private val insideGdpr: Boolean) : TcfGoogleAdditionalConsent {

        override fun hasUserConsented(providerId: String): Boolean {
            /**
             * If user is inside GDPR and does not accept the extended list,
             * should not show ads that belongs to the extended list
             */
            return !insideGdpr
        }
    }
}
