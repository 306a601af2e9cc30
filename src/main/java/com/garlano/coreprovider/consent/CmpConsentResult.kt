package com.garlano.coreprovider.consent

import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent

/**
 * Consent outcome; OutsideGdpr is a singleton, InsideGdpr carries the decoded TCF data.
 */
sealed interface CmpConsentResult {
    /**
     * If the user has fully consented to the requested vendors for showing ads
     */
    val hasFullConsent: Boolean

    val insideGdpr: Boolean

    val adsMode: AdsMode
    val tcString: String
    val additionalConsent: TcfGoogleAdditionalConsent

    object OutsideGdpr : CmpConsentResult {
        /**
         * Outside GDPR hasFullConsent is false even though adsMode is FULL_CONSENT; callers
         * deciding on ads should check adsMode or insideGdpr, not hasFullConsent alone.
         */
        override val hasFullConsent: Boolean = false

        override val insideGdpr: Boolean = false

        override val adsMode: AdsMode = AdsMode.FULL_CONSENT
        /**
         * No TCF string exists outside GDPR, so it is empty rather than null.
         */
        override val tcString: String = ""
        override val additionalConsent: TcfGoogleAdditionalConsent = TcfGoogleAdditionalConsent.Default(false)
    }

    class InsideGdpr(
        override val hasFullConsent: Boolean,
        override val adsMode: AdsMode,
        override val tcString: String,
        override val additionalConsent: TcfGoogleAdditionalConsent,
    ) : CmpConsentResult {
        override val insideGdpr: Boolean = true
    }

    /**
     * Represents different ads modes that can be returned from the Tcf
     */
    enum class AdsMode {
        /**
         * Fully consented to the requested vendors, purposes, and special features.
         */
        FULL_CONSENT,

        PERSONALIZED,

        NON_PERSONALIZED,

        LIMITED_ADS,

        /**
         * Used as a fallback value when the tcfString was not returned properly.
         */
        UNKNOWN
    }
}
