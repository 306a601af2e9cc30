package com.appharbr.sdk.engine

import android.content.Context
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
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
        appContext = context.applicationContext
        SdkSettings.apiKey = configuration.apiKey
        PrefsStore.getOrCreate(context)
        SdkState.setSdkConfiguration(configuration)
        SdkState.setInitListener(listener)
        SdkState.initWithContext(context)
        SdkState.startSdk()
    }

    /** The direct-mediation manager, or null when no mediation platform integrates the SDK. */
    @JvmStatic
    fun useAsDirectMediation(): AdQualityAdapterManager? = SdkState.getMediatedAdQualityManager()

    @JvmStatic
    fun getInterstitialState(interstitialAd: Any?): AdStateResult = SdkState.getInterstitialAdState(interstitialAd)

    @JvmStatic
    fun removeInterstitial(interstitialAd: Any?) = SdkState.removeInterstitialAd(interstitialAd)
}
