/*
 * Stores the legacy consent answer as one Boolean in its own private preferences file; with no
 * answer stored it reads as false, the same as a refusal.
 */
package com.garlano.coreprovider.preferences

import android.app.Application
import android.content.Context

/**
 * The answer given on the legacy consent screen.
 */
class LegacyAdPreferencesUseCase(application: Application) {

    private val preferences = application.getSharedPreferences("legacy_ad_preferences", Context.MODE_PRIVATE)

    fun legacyHasConsentedPersonalizedAds(): Boolean =
        preferences.getBoolean(KEY_CONSENTED_PERSONALIZED_ADS, false)

    fun setLegacyConsentedPersonalizedAds(consented: Boolean) {
        // apply makes the value readable at once and writes it to disk later.
        preferences.edit().putBoolean(KEY_CONSENTED_PERSONALIZED_ADS, consented).apply()
    }

    private companion object {
        const val KEY_CONSENTED_PERSONALIZED_ADS = "legacy_consented_personalized_ads"
    }
}
