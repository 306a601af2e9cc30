/*
 * Connects an AdMob interstitial load to the mediating network's own adapter and relays its
 * full-screen events. The app receives loadCallback. On success it stores the ad in adObject. A
 * background AdTask then reports the response, finds which network served the ad, locates that
 * network's ad object by reflection and builds the network adapter. On the main thread the ad goes
 * on to the app, and the app's full-screen callback is swapped for fullScreenListener, which tells
 * the network adapter first and the app second.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.mediators.admob.interstitial.AHAdMobInterstitialAd
import com.applovin.sdk.AppLovinSdk
import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd
import com.google.ads.mediation.applovin.AppLovinMediationAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative

open class AdMobInterstitialAdapter(
    params: MediationParams
) : AdAdapterBase<AHAdMobInterstitialAd>(params) {

    /**
     * Holds the app's own full-screen callback, taken from the loaded ad after the app's
     * onAdLoaded ran, so every relayed event can still reach the app.
     */
    var adFullScreenCallback: FullScreenContentCallback? = null
    /**
     * Set by the background task from resolveMediatorClass; it is the AdMob ad itself when no
     * lookup matched, and null until the task runs.
     */
    var mediatedAd: Any? = null
    val loadCallback: InterstitialAdLoadCallback = LoadCallback()
    /**
     * The app's load callback, taken from params.adListener; destroy clears it, after which loaded
     * ads are no longer passed on.
     */
    var adLoadCallback: InterstitialAdLoadCallback? = null

    override fun getAdLoadListener(): Any? {
        return loadCallback
    }

    /**
     * Installed on the AdMob ad in place of the app's callback; each override feeds the network
     * adapter where that applies, then repeats the event to adFullScreenCallback.
     */
    val fullScreenListener = object : FullScreenContentCallback() {
        override fun onAdClicked() {
            super.onAdClicked()
            adapter?.onAdClicked()
            adFullScreenCallback?.onAdClicked()
        }

        override fun onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent()
            adapter?.onAdClosed()
            // The network adapter is closed and released before the app's callback runs; only
            // after that is the listener removed from the AdMob ad and interstitialAd cleared.
            releaseAdapter()
            adFullScreenCallback?.onAdDismissedFullScreenContent()
            // Set the full-screen callback explicitly to null
            if (adObject?.get() != null && adObject?.get()?.adMobInterstitialAd != null)
                adObject?.get()?.adMobInterstitialAd?.fullScreenContentCallback = null
            if (adObject?.get() != null)
                adObject?.get()?.interstitialAd = null
        }

        // Unlike a dismissal, a show failure neither notifies nor releases the network adapter; it
        // only tells the app and detaches.
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            super.onAdFailedToShowFullScreenContent(adError)
            adFullScreenCallback?.onAdFailedToShowFullScreenContent(adError)
            // Set the full-screen callback explicitly to null
            if (adObject?.get() != null && adObject?.get()?.adMobInterstitialAd != null)
                adObject?.get()?.adMobInterstitialAd?.fullScreenContentCallback = null
            if (adObject?.get() != null)
                adObject?.get()?.interstitialAd = null
        }

        override fun onAdImpression() {
            super.onAdImpression()
            adFullScreenCallback?.onAdImpression()
        }

        override fun onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent()
            // Prefers the reflection-resolved mediatedAd and uses the AdMob ad only when that is
            // null; nothing is reported if no network adapter was built.
            adapter?.let { adEvents ->
                mediatedAd?.let {
                    adEvents.onAdDisplayed(it)
                } ?: run {
                    if (adObject?.get() != null) {
                        adObject?.get()?.adMobInterstitialAd?.let {
                            adEvents.onAdDisplayed(it)
                        }
                    }
                }
            }
            adFullScreenCallback?.onAdShowedFullScreenContent()
        }
    }

    fun attachFullScreenCallback() {
        if (adObject?.get() != null && adObject?.get()?.adMobInterstitialAd != null)
            adObject?.get()?.adMobInterstitialAd?.fullScreenContentCallback = fullScreenListener
    }

    /**
     * Declared above the init block because Kotlin runs property initializers and init blocks in
     * text order; declared later, this would still be null when init subscribes it.
     */
    val forceCloseListener = EventBusParams(AdEvent.ON_AD_FORCE_CLOSED, ::initSdkAsync)

    init {
        registerForceCloseListener()
        // params.adListener must be null or an InterstitialAdLoadCallback, otherwise this cast
        // throws ClassCastException during construction.
        adLoadCallback = params.adListener as InterstitialAdLoadCallback?
        initAd()
    }

    override fun onStart() {}

    override fun onReset() {}

    override fun getAdObject(): Any? = adObject?.get()

    override fun stopTracking() {}

    override fun clearData() {}

    /**
     * Replays a dismissal so the network adapter and the app both get their close events when a
     * force-close arrives.
     */
    private fun dismissManually() {
        Logger2.log("Calling onAdDismissedFullScreenContent manually!", true)
        fullScreenListener.onAdDismissedFullScreenContent()
    }

    fun registerForceCloseListener() {
        eventDispatcher.subscribe(forceCloseListener)
    }

    /**
     * Side effect: copies the AdMob ad unit into the inherited adUnitId; if the ad is null, the
     * previous adUnitId goes into the result.
     */
    fun createAdInfo(ad: AHAdMobInterstitialAd, adapterName: String?, callback: Any?): AdInfo {
        val adMobInterstitialAd = ad.adMobInterstitialAd
        if (adMobInterstitialAd != null) {
            adUnitId = adMobInterstitialAd.adUnitId
        }
        return AdInfo(AdSdk.ADMOB, adMobInterstitialAd, AdFormat.INTERSTITIAL, adUnitId)
    }

    override fun destroy() {
        eventDispatcher?.unsubscribe(forceCloseListener)
        // Gives the AdMob ad back the app's callback so the app keeps receiving events after this
        // adapter is gone.
        if (adObject?.get() != null && adObject?.get()?.adMobInterstitialAd != null)
            adObject?.get()?.adMobInterstitialAd?.fullScreenContentCallback = adFullScreenCallback
        mediatedAd = null
        super.destroy()
        adLoadCallback = null
    }

    fun forwardLoadedAd(ad: InterstitialAd) {
        adLoadCallback?.onAdLoaded(ad)
    }

    /**
     * Handler for the force-closed event; passes dismissManually to ClassUtils.runOnAnyThread and
     * logs, rather than propagates, any exception thrown out of that call.
     */
    fun initSdkAsync(async: Boolean) {
        try {
            ClassUtils.runOnAnyThread {
                dismissManually()
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    /**
     * Every path that finds nothing returns adInfo unchanged. Example: for APPLOVIN, with an
     * adapterName containing AppLovinMediationAdapter and that class present, it returns the first
     * match or adInfo and never reaches the AppLovinSdk or Pangle branches.
     */
    fun resolveMediatorClass(adNetworkSdk: AdSdk, adInfo: Any, adapterName: String): Any {
        var data = adInfo
        when (adNetworkSdk) {
            AdSdk.APPLOVIN -> {
                if (adapterName.contains("AppLovinMediationAdapter") &&
                    ClassUtils.isClassAvailable("com.google.ads.mediation.applovin.AppLovinMediationAdapter")
                ) {
                    return ReflectionUtils.collectInstances(
                        AppLovinMediationAdapter::class.java,
                        data,
                        7
                    ).firstOrNull() ?: data
                }
                // With a non-null context this returns the AppLovinSdk singleton, not an ad
                // object.
                if (ClassUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
                    AppHarbr.getContext()?.also {
                        return AppLovinSdk.getInstance(it) ?: data
                    }
                }
                // Without an AppLovin object the Pangle lookup runs as well
                if (ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")) {
                    return ReflectionUtils.collectInstances(
                        PAGInterstitialAd::class.java,
                        data,
                        8
                    ).firstOrNull() ?: data
                }
                Logger2.warn("Pangle class [com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd] does not exists, please check!")
            }
            AdSdk.PANGLE -> {
                if (ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd")) {
                    return ReflectionUtils.collectInstances(
                        PAGInterstitialAd::class.java,
                        data,
                        8
                    ).firstOrNull() ?: data
                }
                Logger2.warn("Pangle class [com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd] does not exists, please check!")
            }
            AdSdk.MINTEGRAL -> {
                if (ClassUtils.isClassAvailable("com.mbrg.adapter.custom.interstitialvideoanativedapter.MBridgeCustomAdapterInterstitialVideoNative")) {
                    // A failed lookup returns the original adInfo; a hit replaces data and leaves
                    // through the final return.
                    data = ReflectionUtils.find(
                        ReflectionId.MINTEGRAL_ADMOB_INTERSTITIAL_OBJECT,
                        MBridgeCustomAdapterInterstitialVideoNative::class.java,
                        data,
                        6
                    ) ?: return data
                }
            }
            else -> {}
        }
        return data
    }

    inner class LoadCallback : InterstitialAdLoadCallback() {

        /**
         * Passing the ad on first lets the app's onAdLoaded set its own full-screen callback,
         * which is then captured and replaced by fullScreenListener.
         */
        private fun handleLoadedAd(ad: InterstitialAd) {
            forwardLoadedAd(ad)
            adFullScreenCallback = ad.fullScreenContentCallback
            attachFullScreenCallback()
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            // Without an adObject the ad goes straight to the app, with no reporting, no network
            // adapter and no full-screen wrapping.
            if (adObject?.get() == null) {
                releaseAdapter()
                forwardLoadedAd(ad)
                return
            } else {
                releaseAdapter()
                adObject?.get()?.interstitialAd = ad
            }
            // Runs on the thread pool and checks adObject again, because it may have been cleared
            // between scheduling and running.
            val task = AdTask {
                if (adObject?.get() == null) return@AdTask
                val adapterName = ad.responseInfo.mediationAdapterClassName
                Logger2.log("Adapter name: $adapterName", true)

                val adInfo = createAdInfo(adObject?.get()!!, null, null)
                AdEventReporter.reportResponseInfo(ad.responseInfo, adInfo)
                AdEventReporter.reportAd(ad, adInfo, adapterName)

                // A null SDK ends the task with no network adapter and leaves mediatedAd as it
                // was.
                val adNetworkSdk =
                    AdAdapterFactory.resolveAdSdk(AdSdk.ADMOB, adInfo.adUnitId, false, adapterName ?: "", AdFormat.INTERSTITIAL)
                        ?: return@AdTask
                mediatedAd =
                    resolveMediatorClass(adNetworkSdk, adObject?.get()!!.adMobInterstitialAd!!, adapterName ?: AdSdk.ADMOB.name)

                val params = AdNetworkParams(
                    eventsBridge = reporter,
                    mediatorExtraData = adInfo,
                    adView = mediatedAd,
                    eventBus = eventDispatcher,
                    ahListener = listener,
                    adEventsHolder = null,
                    adContainer = null,
                    metaDataExtractor = null,
                    adData = config
                )
                params.extraId = adapterName ?: ""
                adapter = AdAdapterFactory.createInterstitialAdapter(adNetworkSdk, params)
                adapter?.onAdLoaded(mediatedAd)
            }
            // The lambda given with the task posts handleLoadedAd to the main thread.
            TaskExecutor.getInstance().getExecutor().runOnThreadPool(task, {
                ClassUtils.postToMainThread {
                    handleLoadedAd(ad)
                }
            }, DispatchTarget.BACKGROUND)
        }

        override fun onAdFailedToLoad(ad: LoadAdError) {
            super.onAdFailedToLoad(ad)
            adLoadCallback?.onAdFailedToLoad(ad)
        }
    }
}
