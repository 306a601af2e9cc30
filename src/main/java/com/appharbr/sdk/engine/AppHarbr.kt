/*
 * A process-wide object that keeps the application context and hands each call on to the SDK's
 * shared state. initialize must run first. It stores the context, registers activity tracking when
 * that context is an Application, prepares preferences and the API key, then records the
 * configuration and listener before startSdk. The ad calls wrap the publisher's ad in
 * MediationParams with a fresh EventsBridge and let a factory choose a controller. An integration
 * failure is logged and turns into a null callback or the registry's stored state.
 */
package com.appharbr.sdk.engine

import android.content.Context
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import p.haeg.adcore.EventsBridge
import p.haeg.adcore.IntegrationException
import p.haeg.adcore.InterstitialAdFactory
import p.haeg.adcore.Logger2
import p.haeg.adcore.MediationParams
import p.haeg.adcore.NativeAdTypeResolver
import p.haeg.adcore.PrefsStore
import p.haeg.adcore.SdkSettings
import p.haeg.adcore.SdkState

/** The SDK's public entry: start it once, then hand it the ads to verify. */
object AppHarbr {
    @Volatile
    private var appContext: Context? = null

    @JvmStatic
    fun getContext(): Context? = appContext

    /**
     * Starts the SDK: the saved config is read, the configs are fetched from the backend, and the
     * listener is told the outcome on the main thread.
     */
    @JvmStatic
    fun initialize(
        context: Context,
        configuration: AHSdkConfiguration,
        listener: OnAppHarbrInitializationCompleteListener?,
    ) {
        // The application context is kept so that an Activity passed in is not held by this
        // object.
        appContext = context.applicationContext
        (appContext as? android.app.Application)?.let { p.haeg.adcore.ActivityTracker.register(it) }
        PrefsStore.getOrCreate(context)
        SdkSettings.apiKey = configuration.apiKey
        // The configuration and listener are recorded before startSdk, so they are in place when
        // the start runs.
        SdkState.setSdkConfiguration(configuration)
        SdkState.setInitListener(listener)
        SdkState.initWithContext(context)
        SdkState.startSdk()
    }

    /** The direct-mediation manager, or null when no mediation platform integrates the SDK. */
    @JvmStatic
    fun useAsDirectMediation(): AdQualityAdapterManager? = SdkState.getMediatedAdQualityManager()

    /**
     * Registers an interstitial with the SDK and returns the load callback to hand to the network
     * in place of loadCallback, or null when the SDK does not wrap this ad (then loadCallback is used
     * as it is).
     */
    @JvmStatic
    fun <T> addInterstitial(adSdk: AdSdk, interstitialAd: Any, loadCallback: T, listener: AHListener?): T? {
        val params = MediationParams(adSdk, EventsBridge(), interstitialAd, null, loadCallback, listener, null)
        // Only IntegrationException is caught and logged, and other exceptions reach the caller. A
        // null from the factory also ends in a null return.
        val controller = try {
            InterstitialAdFactory.create(params)
        } catch (e: IntegrationException) {
            Logger2.logError(e.message ?: "", true)
            null
        } ?: return null
        // The ad is registered under INTERSTITIAL, keyed by the ad object, and only once a
        // controller exists.
        SdkState.adRegistry.addAd(AdFormat.INTERSTITIAL, interstitialAd, controller)
        // The cast is unchecked, so a wrong T shows up only where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return controller.getAdLoadListener() as T?
    }

    /**
     * The SDK's verdict on a native ad: its network's native controller checks it now against the
     * block rules; with no controller for it, the state the registry holds (UNKNOWN if none).
     */
    @JvmStatic
    fun shouldBlockNativeAd(adSdk: AdSdk, nativeAd: Any): AdResult {
        // The native path builds a new controller on every call and never registers the ad.
        val controller = try {
            NativeAdTypeResolver.createNativeAdFormat(MediationParams(adSdk, EventsBridge(), nativeAd, null, null, null, null))
        } catch (e: IntegrationException) {
            Logger2.logError(e.message ?: "", true)
            null
        }
        // When no controller was built, the verdict comes from the registry's native map for this
        // ad object.
        return controller?.verify() ?: AdResult(SdkState.adRegistry.getStateInMap(SdkState.adRegistry.nativeMap, nativeAd))
    }

    /**
     * Forwards straight to SdkState, which also receives a null ad.
     */
    @JvmStatic
    fun getInterstitialState(interstitialAd: Any?): AdStateResult = SdkState.getInterstitialAdState(interstitialAd)

    @JvmStatic
    fun removeInterstitial(interstitialAd: Any?) = SdkState.removeInterstitialAd(interstitialAd)
}
