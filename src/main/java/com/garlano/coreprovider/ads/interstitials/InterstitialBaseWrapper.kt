/*
 * Base for an interstitial coordinator that subclasses drive through activity and app lifecycle
 * callbacks, plus hooks to show, gate loading and react to app-open ads. Its dependencies are
 * public constructor properties, so subclasses use them directly.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase

/**
 * Holds no state of its own; every behaviour comes from the subclass.
 */
abstract class InterstitialBaseWrapper(
    val factory: InterstitialFactory,
    val dynamicParameters: InterstitialDynamicParameters,
    val consentModule: AdsConsent,
    val adPreferences: AdPreferencesUseCase,
    val paidEventListener: AdsPaidEventListener,
    val interstitialEvents: InterstitialEvents
) {

    abstract fun onCreate()
    abstract fun onStart(currentActivity: Activity)
    abstract fun canLoadInterstitials(): Boolean
    abstract fun showInterstitial()
    abstract fun onAppOpenDisplayed()
    abstract fun onStop()
    abstract fun onDestroy()
}
