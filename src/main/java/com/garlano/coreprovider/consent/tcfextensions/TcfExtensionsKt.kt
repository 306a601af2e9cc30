/*
 * Maps the purpose consents and legitimate-interest transparency flags of a decoded IAB TCF string
 * onto an ads mode. getAdsMode checks purpose 1 first, then full consent, then the personalized
 * and non-personalized rules built from the private helpers. Purposes 2, 7, 9 and 10 may be met by
 * either consent or legitimate interest.
 */
@file:JvmName("TcfExtensionsKt")

package com.garlano.coreprovider.consent.tcfextensions

import com.garlano.coreprovider.consent.CmpConsentResult
import com.iabtcf.decoder.TCString

fun TCString.allowCookies(): Boolean {
    // Purpose 1 consent
    return purposesConsent.contains(1)
}

private fun TCString.allowNonPersonalizedAdsForTcfVendors(): Boolean {
    return allowCookies() && allowLimitedAdsForTcfVendors()
}

private fun TCString.allowLimitedAdsForTcfVendors(): Boolean {
    return purposesLITransparency.containsAll(2, 7, 9, 10)
            || purposesConsent.containsAll(2, 7, 9, 10)
}

private fun TCString.allowPersonalizedAdsForTcfVendors(): Boolean {
    return purposesConsent.containsAll(1, 3, 4)
            && (purposesLITransparency.containsAll(2, 7, 9, 10)
            || purposesConsent.containsAll(2, 7, 9, 10))
}

/**
 * Without purpose 1 only limited ads can be shown, when 2, 7, 9 and 10 are allowed. Full consent
 * means purposes 1 to 10 all have consent.
 */
fun TCString.getAdsMode(): CmpConsentResult.AdsMode {
    // Example: consent for 2, 7, 9 and 10 without 1 gives LIMITED_ADS; no purposes at all gives
    // UNKNOWN.
    if (!allowCookies()) { // 1
        return if (allowLimitedAdsForTcfVendors()) { // 2,7,9,10 allowed
            CmpConsentResult.AdsMode.LIMITED_ADS
        } else {
            CmpConsentResult.AdsMode.UNKNOWN
        }
    }

    // Checked before the personalized rule, because all ten consents would satisfy that rule too.
    if (hasFullConsent()) {
        return CmpConsentResult.AdsMode.FULL_CONSENT
    }

    return when {
        allowPersonalizedAdsForTcfVendors() -> { // 1,3,4 allowed + 2,7,9,10 allowed
            CmpConsentResult.AdsMode.PERSONALIZED
        }
        // Reached when purpose 1 is granted but 3 or 4 is missing. If 2, 7, 9 and 10 are also
        // unmet, the result is UNKNOWN.
        allowNonPersonalizedAdsForTcfVendors() -> { // 1 allowed + 2,7,9,10 allowed
            CmpConsentResult.AdsMode.NON_PERSONALIZED
        }
        else -> CmpConsentResult.AdsMode.UNKNOWN
    }
}

fun TCString.hasFullConsent(): Boolean {
    return purposesConsent.containsAll(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)
}
