/*
 * Adapts Google's User Messaging Platform consent SDK to the AdsConsent base class.
 * preloadConsentInfo requests a consent info update, reports the outcome through
 * notifyPreloadFinished, and retries after five seconds on network or timeout errors.
 * loadAndShowConsentPopup then loads and shows the form. When the form closes with status
 * OBTAINED, notifyObtainedConsent turns the stored TCF string into a CmpConsentResult, writes a
 * timestamp and the legacy limited-ads key to default shared preferences, and passes the result to
 * each registered listener. Every status query reads the same lazily created ConsentInformation.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.tcfextensions.allowCookies
import com.garlano.coreprovider.consent.tcfextensions.getAdsMode
import com.garlano.coreprovider.consent.tcfextensions.hasFullConsent
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import com.google.firebase.perf.metrics.Trace
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString
import kotlinx.coroutines.launch
import timber.log.Timber

class GoogleAdsConsent(
    application: Application,
) : AdsConsent(application) {

    /**
     * Returns null rather than false, so callers can tell that this provider keeps no legacy
     * setting.
     */
    override fun legacyPersonalizedAdsDisabled(): Boolean? = null

    /**
     * Only OBTAINED and NOT_REQUIRED give true; UNKNOWN, REQUIRED and any other status give false.
     */
    override fun hasUserRepliedToConsentOrNotRequired(): Boolean {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> false
            ConsentInformation.ConsentStatus.OBTAINED,
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> true
            ConsentInformation.ConsentStatus.REQUIRED -> false
            else -> false
        }
    }

    /**
     * Only NOT_REQUIRED places the user outside the region. UNKNOWN counts as inside, so before
     * the info update completes the user is treated as needing consent.
     */
    override fun isUserInsideConsentRegion(): Boolean {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            else -> true
        }
    }

    /**
     * Returns early only when the form is unavailable and the status is NOT_REQUIRED at the same
     * time. If either condition fails, the form load is attempted.
     */
    override fun loadAndShowConsentPopup(activity: Activity, allowRepeat: Boolean) {
        // Show only when necessary
        if (!information.isConsentFormAvailable &&
            information.consentStatus == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            Timber.d("Can't show consent form (either not available, or NOT_REQUIRED)")
            return
        }

        // Measures the time until the form has loaded; the success listener stops it.
        val trace = Trace.create("CONSENT_SHOW_FORM_GOOGLE")
        trace.start()

        Timber.d("Loading consent form...")
        val listener = buildLoadFormSuccessListener(activity, allowRepeat, trace)
        UserMessagingPlatform.loadConsentForm(activity,
            listener,
            { formError ->
                Timber.e("Form load failed (${formError.errorCode}) => \"${formError.message}\"")
            }
        )
    }

    /**
     * show() is called before notifyConsentPopupDisplayed, so the displayed notice goes out as
     * soon as the form opens, not after the user closes it.
     */
    private fun buildLoadFormSuccessListener(
        activity: Activity,
        allowRepeat: Boolean,
        formTrace: Trace,
    ): UserMessagingPlatform.OnConsentFormLoadSuccessListener {
        return UserMessagingPlatform.OnConsentFormLoadSuccessListener { form ->
            Timber.d("ConsentForm is ready")

            // Wrapped so that an exception from stopping the trace cannot keep the form from
            // showing.
            kotlin.runCatching {
                formTrace.stop()
            }

            form.show(activity) {
                Timber.d("Form dismissed (status=${information.consentStatusString()}). Has error? $it")
                it?.let { Timber.d("Dismiss error ${it.errorCode}: \"${it.message}\"") }
                // Listeners hear about consent only when the dismissed form leaves status
                // OBTAINED. A dismissal with an error or with status REQUIRED notifies nobody.
                if (information.consentStatus == ConsentInformation.ConsentStatus.OBTAINED) {
                    notifyObtainedConsent(allowRepeat)
                }
            }

            notifyConsentPopupDisplayed(allowRepeat)
        }
    }

    override fun needsConsentForAdManager(): Boolean = needsUserConsent()

    /**
     * Unlike isUserInsideConsentRegion, OBTAINED gives false here: the user is inside the region
     * but needs no further consent.
     */
    override fun needsUserConsent(): Boolean {
        return when (information.consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> true
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> false
            ConsentInformation.ConsentStatus.REQUIRED -> true
            else -> false
        }
    }

    override fun notifyObtainedConsent(allowRepeat: Boolean) {
        val userInsideConsentRegion = isUserInsideConsentRegion()

        // Some useful log
        debugCmpConsentString()

        var limitedAds = false
        // Outside the region, no TCF string is decoded and limitedAds stays false.
        val cmpConsentResult = if (!userInsideConsentRegion) {
            CmpConsentResult.OutsideGdpr
        } else {
            val cmpConsentString = this@GoogleAdsConsent.cmpConsentString
            // A missing additional-consent value falls back to
            // TcfGoogleAdditionalConsent.Default(true).
            val cmpAdditionalConsent = this@GoogleAdsConsent.cmpAdditionalConsent
                ?: TcfGoogleAdditionalConsent.Default(true)
            val iabString = TCString.decode(cmpConsentString, DecoderOption.LAZY)
            val adsMode = iabString.getAdsMode()
            val result = CmpConsentResult.InsideGdpr(
                iabString.hasFullConsent(),
                adsMode,
                cmpConsentString,
                cmpAdditionalConsent
            )
            // When the TCF string does not allow cookies, limited ads are switched on.
            limitedAds = !iabString.allowCookies()
            result
        }

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application)
        sharedPreferences.edit().apply {
            putLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", System.currentTimeMillis())

            // Also set value for 'limited ads' legacy variable
            changeAdMobLimitedAds(this, limitedAds)
        }.apply()

        // Notify all gdpr callbacks
        consentListeners.forEach {
            it.onCmpConsentChanged(allowRepeat, cmpConsentResult)
        }
    }

    /**
     * Limited ads store 0. Otherwise the key is removed, not written as 1.
     */
    private fun changeAdMobLimitedAds(editor: SharedPreferences.Editor, limitedAds: Boolean) {
        if (limitedAds) {
            editor.putInt("gad_has_consent_for_cookies", 0)
        } else {
            editor.remove("gad_has_consent_for_cookies")
        }
    }

    override fun preloadConsentInfo(activity: Activity) {
        // Only PRELOADING and FINISHED block a new request. Any other state lets it go ahead,
        // which the retry below relies on.
        if (preloadState == AdsConsent.PreloadState.PRELOADING || preloadState == AdsConsent.PreloadState.FINISHED) {
            Timber.d("Preload consent was already called before")
            return
        }

        Trace.create("CONSENT_INIT_FORM_GOOGLE").apply {
            // testConsentGeography always returns null, so no debug geography is applied.
            val params = ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .setConsentDebugSettings(testConsentGeography(true))
                .build()

            Timber.d("Calling consent info update...")
            // The state is set before the request starts, so calls made while it is pending hit
            // the guard above and return.
            setPreloadingState()
            start()
            information.requestConsentInfoUpdate(activity, params, {
                Timber.d("Updated ConsentInfo (${information.consentStatusString()}, isFormAvailable=${information.isConsentFormAvailable})")

                val isFormRequired = information.consentStatus == ConsentInformation.ConsentStatus.REQUIRED

                // The trace is stopped only when the status is REQUIRED; for other statuses it is
                // left running.
                kotlin.runCatching {
                    if (isFormRequired) {
                        stop()
                    }
                }

                notifyPreloadFinished(true, isFormRequired)
            }, { formError ->
                Timber.e("Failed to update ConsentInfo: code=${formError.errorCode}  message=${formError.message}")
                notifyPreloadFinished(false, false)

                // Only INTERNET_ERROR and TIME_OUT are retried. After 5 * 1000 ms on GlobalScope,
                // this method is called again with the same activity.
                if (formError.errorCode == FormError.ErrorCode.INTERNET_ERROR || formError.errorCode == FormError.ErrorCode.TIME_OUT) {
                    kotlinx.coroutines.GlobalScope.launch {
                        kotlinx.coroutines.delay(5 * 1000)
                        preloadConsentInfo(activity)
                    }
                }
            })
        }
    }

    /**
     * Created on first access from the application context and shared by every method here.
     */
    private val information: ConsentInformation by lazy {
        UserMessagingPlatform.getConsentInformation(application)
    }

    private fun resetConsent() {
        information.reset()
    }

    /**
     * Used only for logs. An unexpected status value is printed with its number appended.
     */
    private fun ConsentInformation.consentStatusString(): String {
        return when (consentStatus) {
            ConsentInformation.ConsentStatus.UNKNOWN -> "UNKNOWN"
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> "NOT_REQUIRED"
            ConsentInformation.ConsentStatus.REQUIRED -> "REQUIRED"
            ConsentInformation.ConsentStatus.OBTAINED -> "OBTAINED"
            else -> "UKNOWN_$consentStatus"
        }
    }

    companion object {
        /**
         * Clears stored UMP consent state without needing an instance of this class.
         */
        fun resetData(application: Application) {
            UserMessagingPlatform.getConsentInformation(application).reset()
        }
    }

    /**
     * Always returns null, whatever the argument.
     */
    private fun testConsentGeography(enabled: Boolean?): ConsentDebugSettings? = null
}
