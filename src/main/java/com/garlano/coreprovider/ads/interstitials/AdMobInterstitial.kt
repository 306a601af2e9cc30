/*
 * Loads and shows a single AdMob interstitial for one configured ad unit. load builds the request
 * with optional non-personalized extras, an optional Amazon slot bundle and the AppLovin mute
 * setting. It then posts to the main thread, where it starts a Firebase trace and calls
 * InterstitialAd.load. With AppHarbr enabled, the SDK callback can be wrapped through AppHarbr.
 * The callback's onAdLoaded stores the ad, wires up paid events and dismissal, and reports
 * success. show works only once that stored ad exists, and destroy clears it and unregisters the
 * AppHarbr wrapper.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.amazon.admob_adapter.APSAdMobCustomEvent
import com.amazon.device.ads.DTBAdUtil
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.listeners.AHListener
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.toDomain
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.reklamup.ads.admob.AdmobCustomEventInterstitial
import net.premiumads.sdk.admob.PremiumInterstitialAd
import timber.log.Timber

class AdMobInterstitial(
    private val configuration: InterstitialAdsConfiguration,
    private val enableAppHarbr: Boolean
) : InterstitialBase {

    internal val nickname get() = configuration.nickname
    /**
     * One wrapper is reused across every load: the same instance is registered in load, queried in
     * onAdLoaded and removed in destroy.
     */
    private val ahInterstitial = AHAdMobInterstitialAd()
    /**
     * Only logs blocked ads; when reason is null, the template prints "null".
     */
    private val ahListener = AHListener { _, nickname, _, reason ->
        Timber.d("AppHarbr - onAdBlocked for: $nickname, reason: ${reason?.joinToString()}")
    }
    /**
     * Null until an accepted onAdLoaded and again after destroy; while it is null, show returns
     * false.
     */
    private var interstitial: InterstitialAd? = null

    /**
     * Calls no listener. A load already posted or in flight can still reach onAdLoaded afterwards
     * and set interstitial again.
     */
    override fun destroy() {
        interstitial = null
        AppHarbr.removeInterstitial(ahInterstitial)
    }
    
    /**
     * Example: nickname "home", suffix "retry", AppHarbr on gives
     * "INTERSTITIAL_SUCCESS_home_retry_APPHARBR"; an empty suffix with AppHarbr off gives
     * "INTERSTITIAL_SUCCESS_home".
     */
    private fun beginSuccessTrace(traceSuffix: String): Trace? {
        val traceBuilder = StringBuilder()
                .append("INTERSTITIAL_SUCCESS_$nickname")

        if (traceSuffix.isNotEmpty()) traceBuilder.append("_").append(traceSuffix)

        if (enableAppHarbr) {
            traceBuilder.append("_APPHARBR")
        }

        val traceName = traceBuilder.toString()
        // Any exception from starting the trace becomes null, so loading continues without timing.
        return runCatching { FirebasePerformance.startTrace(traceName) }.getOrNull()
    }
    
    private fun buildCallback(
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        loadInterstitialTrace: Trace?
    ): InterstitialAdLoadCallback = object : InterstitialAdLoadCallback() {

        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("onAdFailedToLoad interstitial ($nickname): ${error.code} ${error.message}")
            listener.onLoadError()
        }

        // When AppHarbr reports BLOCKED, the ad is not stored, no paid or dismiss hooks are
        // attached, and the caller gets onLoadError instead of success.
        override fun onAdLoaded(interstitial: InterstitialAd) {

            if (enableAppHarbr) {
                val state = AppHarbr.getInterstitialState(ahInterstitial)
                Timber.d("onAdLoaded() for $nickname, AppHarbr STATE => $state")
                if (state == AdStateResult.BLOCKED) {
                    listener.onLoadError()
                    return
                }
            }
            Timber.d("onAdLoaded(), interstitial ready (name=$nickname)")
            // The trace is stopped only here, on an accepted load.
            loadInterstitialTrace?.run { runCatching { stop() } }
            interstitial.setOnPaidEventListener { paidEventListener.onPaidEvent(PaidAdType.INTERSTITIAL, it.toDomain()) }
            // The ad is stored before onLoadSuccess, so a listener that calls show immediately
            // finds it.
            this@AdMobInterstitial.interstitial = interstitial
            listener.onLoadSuccess()

            // Only dismissal reaches the listener; a failure to show is logged and no listener
            // method runs.
            interstitial.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    listener.onDismiss()
                }

                override fun onAdFailedToShowFullScreenContent(error: AdError) {
                    Timber.w("Failed to show interstitial. Error=$error")
                }
            }
        }
    }

    override fun load(
        activity: Activity,
        legacyPersonalizedAdsDisabled: Boolean?,
        listener: InterstitialListener,
        paidEventListener: AdsPaidEventListener,
        traceSuffix: String
    ) {

        // An empty ad unit fails synchronously, before any main-thread post, so onLoadError can
        // fire inside this call.
        if (configuration.adUnitId.isEmpty()) {
            listener.onLoadError()
            return
        }

        val adRequestBuilder = AdRequest.Builder()
        // Non-personalized extras are added only when legacyPersonalizedAdsDisabled is true; false
        // and null both send a plain request.
        if (legacyPersonalizedAdsDisabled == true) {
            // "npa" = "1" asks the networks for non-personalized ads
            val extras = bundleOf("npa" to "1")
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(AdmobCustomEventInterstitial::class.java, extras)
            adRequestBuilder.addNetworkExtrasBundle(PremiumInterstitialAd::class.java, extras)
        }
        
        // The Amazon bundle is added only for a non-null, non-empty slot id.
        val amazonSlotId = configuration.amazonSlotId
        if (!amazonSlotId.isNullOrEmpty()) {
            val amazonInterstitialRequestBundle = DTBAdUtil.createAdMobInterstitialRequestBundle(amazonSlotId)
            adRequestBuilder.addNetworkExtrasBundle(APSAdMobCustomEvent::class.java, amazonInterstitialRequestBundle)
        }

        // This runs before build(), so whatever it sets on the builder is part of the request.
        AppLovinInitializer.muteAudio(adRequestBuilder)

        // The SDK load always starts on the main looper. Called from the main thread, this work
        // and every listener result come after load returns.
        Handler(Looper.getMainLooper()).post {
            try {
                val loadInterstitialTrace = beginSuccessTrace(traceSuffix)
                val loadCallback = buildCallback(listener, paidEventListener, loadInterstitialTrace)

                // The elvis falls back to the plain loadCallback when AppHarbr is off or
                // addInterstitial yields null.
                val interstitialAHLoadCallback = if (enableAppHarbr) {
                    AppHarbr.addInterstitial(AdSdk.ADMOB, ahInterstitial, loadCallback, ahListener)
                } else null

                InterstitialAd.load(activity, configuration.adUnitId, adRequestBuilder.build(), interstitialAHLoadCallback ?: loadCallback)
            } catch (e: RuntimeException) {
                Timber.w(e, "Unexpected error while loading AdMob interstitial")
                listener.onLoadError()
            }
        }
    }

    /**
     * Returns true once show is called on a stored ad; the ad is not cleared, so a later call
     * reuses the same object.
     */
    override fun show(activity: Activity): Boolean {
        return interstitial?.let { interstitial ->
            interstitial.show(activity)
            true
        } ?: false
    }

    override fun toString(): String = "AdMob($nickname)"
}
