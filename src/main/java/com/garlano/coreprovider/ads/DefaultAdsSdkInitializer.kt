/*
 * Starts the ad SDKs. initSdks applies AdMob test device ids, initializes AdMob and then mutes ad
 * audio for the whole app. initAppHarbr turns AppHarbrParams into an AppHarbr configuration and
 * initializes it on a background thread, so the caller does not block. The object keeps no fields;
 * AppHarbr success or failure is only written to the log, and changeConsent has an empty body.
 */
package com.garlano.coreprovider.ads

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.garlano.coreprovider.ads.appharbr.AppHarbrParams
import com.garlano.coreprovider.test.AdMobTestDevices
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.configuration.AHSdkDebug
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import com.google.android.gms.ads.MobileAds
import timber.log.Timber

object DefaultAdsSdkInitializer: AdsSdkInitializer {

    /********************
     * ADMOB
     * *******************/

    override fun initSdks(applicationContext: Context) {
        // The request configuration is set before initialize, so the test device list is already
        // in place when the SDK starts.
        val requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
            .setTestDeviceIds(AdMobTestDevices.getTestDevices(applicationContext))
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)

        MobileAds.initialize(applicationContext)
        // A volume of 0 together with the muted flag silences ads app-wide, not per ad.
        MobileAds.setAppVolume(0f)
        MobileAds.setAppMuted(true)
    }

    /********************
     * APPHARBR
     * *******************/

    private fun getDebugMode(
        debugEnabled: Boolean,
        blockAllAds: Boolean = false
    ): AHSdkDebug {
        // With debug off, blockAllAds is ignored; block-all can only be set on a debug config.
        if (!debugEnabled) {
            return AHSdkDebug(false)
        }

        return AHSdkDebug(true).withBlockAll(blockAllAds)
    }

    private fun privateInitAppHarbr(application: Application, appHarbrKey: String, appHarbrParams: AppHarbrParams) {
        // Debug is passed as false here, so this config never enables debug or block-all.
        val appHarbrDebug = getDebugMode(
            false
        )

        val configBuilder = AHSdkConfiguration.Builder(appHarbrKey)
            .withDebugConfig(appHarbrDebug)
            .withMuteAd(appHarbrParams.muteSound)
            

        // A null or non-positive limit leaves the builder's own setting untouched: 20 sets a
        // limit, while 0 or null adds nothing.
        appHarbrParams.interstitialSecondsLimit?.let { lim ->
            if (lim > 0) {
                configBuilder.withInterstitialAdTimeLimit(lim)
            }
        }

        val config = configBuilder.build()

        AppHarbr.initialize(
            application,
            config,
            object : OnAppHarbrInitializationCompleteListener {
                override fun onFailure(reason: InitializationFailureReason) {
                    Timber.e("AppHarbr SDK Initialization Failed: ${reason.readableHumanReason}")
                }

                override fun onSuccess() {
                    Timber.d("AppHarbr SDK Initialized Successfully")
                }
            }
        )
    }

    override fun initAppHarbr(
        application: Application,
        apiKey: String,
        appHarbrParams: AppHarbrParams
    ) {
        // An empty key skips AppHarbr entirely, before any thread is created.
        if (apiKey.isEmpty()) {
            return
        }

        // A new HandlerThread is made on every call, so isAlive is false and start runs; getLooper
        // waits until the started thread has its looper ready.
        val bgThread = HandlerThread("backgroundThread")
        if (!bgThread.isAlive) bgThread.start()
        val bgHandler = Handler(bgThread.looper)
        // initAppHarbr returns as soon as the work is posted, before AppHarbr has finished
        // initializing.
        bgHandler.post {
            privateInitAppHarbr(application, apiKey, appHarbrParams)
        }
    }

    /********************
     * PRIVACY
     * *******************/

    override fun changeConsent(tcString: String) {}
}
