/*
 * Base class for an ads consent manager. It reads the IAB TCF values stored in the default shared
 * preferences and coordinates one consent preload with the callbacks that wait for it. Subclasses
 * supply the region and consent checks, and the popup loading. A preload is opened with
 * setPreloadingState and closed with notifyPreloadFinished, which sets the shared preload state
 * and runs the callbacks queued by whenPreloadFinished. Popup display events go to registered
 * AdsCmpListener instances, and the debug helpers log why TCF purposes allow personalized ads or
 * not.
 */
package com.garlano.coreprovider.consent

import android.app.Activity
import android.app.Application
import androidx.preference.PreferenceManager
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.coreprovider.consent.tcfextensions.TcfExtensions
import com.garlano.coreprovider.consent.tcfextensions.getAdsMode
import com.garlano.coreprovider.consent.tcfextensions.googleac.TcfGoogleAdditionalConsent
import com.iabtcf.decoder.DecoderOption
import com.iabtcf.decoder.TCString
import java.io.IOException
import java.util.Collections
import kotlin.math.max
import timber.log.Timber

abstract class AdsConsent(val application: Application) {
    enum class PreloadState {
        NONE, PRELOADING, FINISHED, ERROR
    }

    fun interface PreloadConsentFinished {
        operator fun invoke(success: Boolean, insideConsentRegion: Boolean, needsConsent: Boolean)
    }

    /**
     * Collections.synchronizedList serializes add and remove calls; readers go through
     * consentListeners, which returns a copy.
     */
    private val mutableConsentListeners = Collections.synchronizedList(mutableListOf<AdsCmpListener>())

    /**
     * preloadLock guards every state transition and the preloadListeners queue, because that
     * ArrayList is not synchronized itself; the state is also volatile so preloadState can be read
     * without the lock.
     */
    private val preloadLock = Any()
    @Volatile private var mutablePreloadState = PreloadState.NONE
    private val preloadListeners = ArrayList<PreloadConsentFinished>()

    /**
     * The current list of cmp listeners
     */
    val consentListeners: List<AdsCmpListener>
        get() = mutableConsentListeners.toList()

    /**
     * The current preload state
     */
    val preloadState: PreloadState
        get() = mutablePreloadState

    /**
     * The cmp consent string, from the shared preferences
     */
    val cmpConsentString: String
        get() {
            // A missing key yields an empty string, which the consent checks below treat as no
            // consent.
            return PreferenceManager.getDefaultSharedPreferences(application)
                .getString("IABTCF_TCString", null) ?: ""
        }

    /**
     * The cmp additional consent, from the shared preferences
     */
    val cmpAdditionalConsent: TcfGoogleAdditionalConsent?
        get() {
            // Null when the key is absent, otherwise the stored value decoded through
            // TcfExtensions.
            return PreferenceManager.getDefaultSharedPreferences(application)
                .getString("IABTCF_AddtlConsent", null)
                ?.let(TcfExtensions::decodeGoogleAdditionalConsent)
        }


    val timestampFromLastConsent: Long
        get() {
            // Clamps to zero: a missing key reads as 0, and a stored value of -5 also reads as 0.
            return max(
                0,
                PreferenceManager.getDefaultSharedPreferences(application)
                    .getLong("CMP_CONSENT_LAST_ANSWER_TIMESTAMP", 0)
            )
        }

    /**
     * Add a cmp listener that will be notified regarding certain events.
     * Currently main objective is to listen for popup showing.
     */
    fun addCmpListener(listener: AdsCmpListener) {
        mutableConsentListeners.add(listener)
    }

    abstract fun needsUserConsent(): Boolean
    abstract fun needsConsentForAdManager(): Boolean
    abstract fun isUserInsideConsentRegion(): Boolean
    abstract fun hasUserRepliedToConsentOrNotRequired(): Boolean

    abstract fun legacyPersonalizedAdsDisabled(): Boolean?

    fun userConsentedToTcfPersonalizedAds(): Boolean {
        val consentString = cmpConsentString
        // A blank string returns false before any decoding is attempted.
        if (consentString.isBlank()) return false

        val tcString = TCString.decode(consentString, DecoderOption.LAZY)

        // Only FULL_CONSENT and PERSONALIZED count as consent; for example, LIMITED_ADS falls
        // through to the final false.
        when (tcString.getAdsMode()) {
            CmpConsentResult.AdsMode.FULL_CONSENT,
            CmpConsentResult.AdsMode.PERSONALIZED -> return true

            CmpConsentResult.AdsMode.NON_PERSONALIZED,
            CmpConsentResult.AdsMode.LIMITED_ADS,
            CmpConsentResult.AdsMode.UNKNOWN -> Unit
        }

        return false
    }

    fun debugCmpConsentString() {}

    @Throws(IOException::class)
    fun debugPersonalizedAds() {
        val consentString = cmpConsentString
        if (consentString.isBlank()) {
            Timber.d("Personalized ads disabled, IABTCF_TCString is empty")
            return
        }

        // A decoding failure is logged through Timber.e and then reported below as a corrupted
        // string.
        val tcString = runCatching {
            TCString.decode(consentString, DecoderOption.LAZY)
        }
        tcString.onFailure(Timber::e)

        val tcStringDecoded = tcString.getOrNull()
        if (tcStringDecoded == null) {
            Timber.d("Personalized ads disabled, IABTCF_TCString is corrupted")
            return
        }

        // All of purposes 1, 3 and 4 need consent; for example, consent for only 1 and 3 logs
        // NeedsConsent=1, 3, 4 with UserHas=[1, 3] and stops.
        val condition1PurposesConsent: IntArray = intArrayOf(1, 3, 4)
        val condition1 = tcStringDecoded.purposesConsent.containsAll(*condition1PurposesConsent)
        if (!condition1) {
            Timber.d("Personalized ads disabled, condition1 failed. NeedsConsent=${condition1PurposesConsent.joinToString()}, UserHas=${tcStringDecoded.purposesConsent.intersect(condition1PurposesConsent.toSet())}")
            return
        }

        // All of purposes 2, 7, 9 and 10 must appear in purposesLITransparency.
        val condition2PurposesConsentOrLegitimateInterest: IntArray = intArrayOf(2, 7, 9, 10)
        val condition2 = tcStringDecoded.purposesLITransparency.containsAll(*condition2PurposesConsentOrLegitimateInterest)
        if (!condition2) {
            Timber.d("Personalized ads disabled, condition2 failed. NeedsConsentOrLegitimate=${condition2PurposesConsentOrLegitimateInterest.joinToString()}, UserHas=${tcStringDecoded.purposesConsent.intersect(condition2PurposesConsentOrLegitimateInterest.toSet())}")
            return
        }

        Timber.d("Personalized ads enabled!")
    }

    /**
     * Logs the raw stored value, so an absent key prints as null.
     */
    fun debugCmpConsentExtras() {
        Timber.d(
            "IABTCF_AddtlConsent => ${
                PreferenceManager.getDefaultSharedPreferences(
                    application
                ).getString("IABTCF_AddtlConsent", null)
            }"
        )
    }

    /**
     * Removes an existing cmp listener. Does nothing if listener was not previously
     * added
     */
    fun removeCmpListener(listener: AdsCmpListener) {
        mutableConsentListeners.remove(listener)
    }

    /**
     * Callbacks registered after this call are queued until notifyPreloadFinished runs.
     */
    fun setPreloadingState() = synchronized(preloadLock) {
        mutablePreloadState = PreloadState.PRELOADING
    }
    fun notifyPreloadFinished(success: Boolean, needsConsent: Boolean) {
        // The region is looked up before taking preloadLock; every queued callback then receives
        // this same value and the caller's needsConsent.
        val insideConsentRegion: Boolean = isUserInsideConsentRegion()

        synchronized(preloadLock) {
            // A success sets FINISHED and a failure sets ERROR; whenPreloadFinished uses this
            // state to decide whether to call back immediately.
            mutablePreloadState = if (success) PreloadState.FINISHED else PreloadState.ERROR

            // Callbacks run while preloadLock is held, so a callback that blocks also blocks other
            // threads that call whenPreloadFinished.
            for (listener in preloadListeners) {
                listener(
                    success,
                    insideConsentRegion,
                    needsConsent
                )
            }
            // Emptying the queue means a second notifyPreloadFinished call does not run the same
            // callbacks again.
            preloadListeners.clear()
        }
    }

    /**
     * Adds a callback that is executed after the consent preloading finished.
     * It immediately executes if the consent was already preloaded
     */
    fun whenPreloadFinished(callback: PreloadConsentFinished) = synchronized(preloadLock) {
        val userInsideConsentRegion: Boolean = isUserInsideConsentRegion()
        // FINISHED calls back at once and asks needsUserConsent for the current value; ERROR calls
        // back at once with needsConsent false; NONE and PRELOADING queue the callback for
        // notifyPreloadFinished.
        when (preloadState) {
            PreloadState.FINISHED -> {
                callback(true, userInsideConsentRegion, needsUserConsent())
            }
            PreloadState.ERROR -> {
                callback(false, userInsideConsentRegion, false)
            }
            PreloadState.NONE,
            PreloadState.PRELOADING -> {
                preloadListeners += callback
            }
        }
    }


    /**
     * Load the consent info, and cache it to be able to show popups later
     * @param activity Context
     */
    abstract fun preloadConsentInfo(activity: Activity)

    /**
     * Load and show the consent popup as needed
     * @param activity Context
     * @param forceNeedsUserConsent whether to show the popup or not based on specific user attributes
     */
    abstract fun loadAndShowConsentPopup(
        activity: Activity,
        forceNeedsUserConsent: Boolean
    )

    abstract fun notifyObtainedConsent(shouldShowAd: Boolean)

    /**
     * Shows the consent form on the user's request, as in the settings screen.
     */
    fun showConsentForm(activity: Activity) = loadAndShowConsentPopup(activity, true)

    /**
     * Iterates over a copy of the listeners, so a listener that removes itself during the callback
     * does not change this pass.
     */
    fun notifyConsentPopupDisplayed(displayed: Boolean) = consentListeners.forEach {
        it.onCmpPopupDisplayed(displayed)
    }
}
