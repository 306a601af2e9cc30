/*
 * Adapts the older Google Consent SDK to the AdsConsent contract. Construction registers the
 * object as the shared instance and immediately starts a consent info update, whose callbacks
 * report preload success or failure to the base class. Region checks and consent status come from
 * ConsentInformation, while the personalized-ads choice is kept in LegacyAdPreferencesUseCase.
 * legacyConsentChanged writes to both and then notifies listeners on the main thread.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.ads.legacy.LegacyConsentActivity
import com.garlano.coreprovider.preferences.LegacyAdPreferencesUseCase
import com.garlano.coreprovider.test.AdMobTestDevices
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.consent.DebugGeography
import timber.log.Timber

internal class LegacyAdsConsent(application: Application,
                                private val adMobPublisherId: String) : AdsConsent(application) {

    companion object {
        /**
         * Set by the first init block, so it holds the most recently constructed object; reading
         * it before any construction throws UninitializedPropertyAccessException.
         */
        internal lateinit var instance: LegacyAdsConsent

        /**
         * Clears only the SDK's stored consent data; the preference kept by
         * LegacyAdPreferencesUseCase is left as it is.
         */
        fun resetData(application: Application) {
            val information = ConsentInformation.getInstance(application)
            information.reset()
        }
    }

    init {
        instance = this
    }

    private val adPreferences: LegacyAdPreferencesUseCase by lazy {
        LegacyAdPreferencesUseCase(application)
    }

    private val information = ConsentInformation.getInstance(application)

    override fun preloadConsentInfo(activity: Activity) {
        // The update started at construction normally makes this call return early; any other
        // state starts a new request.
        val state = preloadState
        if (state == PreloadState.PRELOADING || state == PreloadState.FINISHED) {
            Timber.d("(legacy) Preload consent was already called before")
            return
        }
        requestInfoUpdate()
    }

    /**
     * This block must stay below the declaration of information, because init blocks and property
     * initializers run in source order; moved higher, it would call requestInfoUpdate before
     * information is assigned.
     */
    init {
        requestInfoUpdate()
    }

    private fun requestInfoUpdate() {
        // The preloading state is set before the asynchronous request so that a preloadConsentInfo
        // call arriving meanwhile returns early. Both callbacks end the preload, passing true only
        // on success.
        setPreloadingState()
        information.requestConsentInfoUpdate(arrayOf(adMobPublisherId), object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(status: ConsentStatus?) {
                Timber.d("Updated ConsentInfo")
                notifyPreloadFinished(true, false)
            }

            override fun onFailedToUpdateConsentInfo(s: String?) {
                Timber.e("Failed to update ConsentInfo: $s")
                notifyPreloadFinished(false, false)
            }
        })
    }

    private fun testConsentGeography(context: Context, eea: Boolean) {
        // Add any test devices to the ConsentInformation object.
        for (testDeviceId in AdMobTestDevices.getTestDevices(context)) {
            information.addTestDevice(testDeviceId)
        }

        information.debugGeography = if (eea) DebugGeography.DEBUG_GEOGRAPHY_EEA else DebugGeography.DEBUG_GEOGRAPHY_NOT_EEA
    }

    override fun hasUserRepliedToConsentOrNotRequired(): Boolean {
        // Outside the EEA the result is true whatever the status; inside, only an explicit
        // PERSONALIZED or NON_PERSONALIZED choice counts, so UNKNOWN gives false.
        return if (!isUserInsideConsentRegion()) true else when (information.consentStatus) {
            ConsentStatus.PERSONALIZED, ConsentStatus.NON_PERSONALIZED -> true
            else -> false
        }
    }

    override fun loadAndShowConsentPopup(activity: Activity, isUserInEeaOrUnknown: Boolean) {
        // Outside the EEA nothing is launched and notifyConsentPopupDisplayed is not called.
        if (!isUserInEeaOrUnknown) return

        //Start our legacy activity asking for consent
        activity.startActivity(LegacyConsentActivity.intent(activity))
        notifyConsentPopupDisplayed(false)
    }

    override fun needsUserConsent(): Boolean {
        return information.consentStatus == ConsentStatus.UNKNOWN
    }

    override fun notifyObtainedConsent(adsModeChanged: Boolean) {
        // Reads the stored preference rather than the SDK status; adsModeChanged is not used here.
        val personalizedAds = adPreferences.legacyHasConsentedPersonalizedAds()
        for (consentListener in consentListeners) {
            consentListener.onLegacyConsentChanged(personalizedAds)
        }
    }

    override fun legacyPersonalizedAdsDisabled(): Boolean? {
        // Never returns null here: false outside the region, otherwise the inverse of the stored
        // personalized-ads preference.
        if (!isUserInsideConsentRegion()) return false
        return !adPreferences.legacyHasConsentedPersonalizedAds()
    }

    override fun isUserInsideConsentRegion(): Boolean {
        return try {
            // When this falls back to true, hasUserRepliedToConsentOrNotRequired and
            // legacyPersonalizedAdsDisabled rely on the stored consent.
            information.isRequestLocationInEeaOrUnknown
        } catch (throwable: Throwable) {
            // If we have any exception, use this as you are under GDPR constraints
            true
        }
    }

    /**
     * Both stores are updated synchronously before posting, so the deferred notifyObtainedConsent
     * reads the new preference. Posting to the main looper delivers listener callbacks on the main
     * thread whatever the caller's thread.
     */
    fun legacyConsentChanged(userAllowsPersonalizedAds: Boolean) {
        information.setConsentStatus(
                if (userAllowsPersonalizedAds) ConsentStatus.PERSONALIZED else ConsentStatus.NON_PERSONALIZED)
        adPreferences.setLegacyConsentedPersonalizedAds(userAllowsPersonalizedAds)
        Handler(Looper.getMainLooper()).post {
            notifyObtainedConsent(adsModeChanged = false)
        }
    }

    override fun needsConsentForAdManager(): Boolean {
        return false
    }
}
