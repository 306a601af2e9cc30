package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.chartboost.sdk.ads.Banner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.vungle.warren.ui.view.VungleBannerView

/**
 * Wraps an AdMob AdView and holds the publisher's listener, so internal handling runs first and
 * each event is then forwarded.
 */
class AdMobBannerAdapter(mediationParams: MediationParams) :
    AdAdapterBase<AdView>(mediationParams) {
    var adListener: AdListener? = null

    val internalListener = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            // Clears earlier ad state before a new ad is handled; the publisher hears onAdLoaded
            // later from onAdReady.
            resetAdState()
            onAdReady(null)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            super.onAdFailedToLoad(adError)
            adListener?.onAdFailedToLoad(adError)
        }

        override fun onAdOpened() {
            super.onAdOpened()
            adapter?.onAdEventReceived(null)
            adListener?.onAdOpened()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            adListener?.onAdClicked()
        }

        override fun onAdClosed() {
            super.onAdClosed()
            // Stopping the adapter and the reset run on the main thread, before the publisher is
            // told of the close.
            postToMainThread {
                adapter?.onStop()
                resetAdState()
                adListener?.onAdClosed()
            }
        }

        override fun onAdImpression() {
            super.onAdImpression()
            adListener?.onAdImpression()
        }
    }

    init {
        setupListener()
    }

    override fun captureAdListener() {
        // Throws if the view was never set or has been collected, since both are force-unwrapped.
        adListener = adView!!.get()!!.adListener
    }


    override fun restoreAdListener() {
        adView?.get()?.adListener = internalListener
    }

    override fun destroy() {
        // Gives the publisher's listener back to the view before the teardown.
        adView?.get()?.adListener = adListener
        super.destroy()
        adListener = null
    }

    fun createAdData(
        adView: AdView,
        placementId: String?,
        metaData: Any?
    ): AdInfo {
        return AdInfo(
            adSdk = AdSdk.ADMOB,
            view = adView,
            adFormat = AdFormat.BANNER,
            adUnitId = adView.adUnitId
        )
    }

    private fun notifyAdLoaded() {
        adListener?.onAdLoaded()
    }

    // Resolves the mediated network in the background; the publisher's listener is notified if that fails.
    override fun onAdReady(data: Any?) {
        // Throws if adView itself is null; only a collected view is handled.
        val localAdView = adView!!.get()
        if (localAdView == null) {
            // A collected view cannot be inspected, so the publisher is told at once.
            adListener?.onAdLoaded()
            return
        }
        val responseInfo = localAdView.responseInfo
        val placementId = if (responseInfo != null) {
            // The mediation adapter class name serves as the placement id; when no response info
            // exists, the AdMob name is used.
            responseInfo.mediationAdapterClassName
        } else {
            AdSdk.ADMOB.getName()
        }
        logger.info("Adapter name: $placementId", true)
        val adData = createAdData(localAdView, null, null).apply {
            val adSize = localAdView.adSize
            // Size data is attached only when the view reports an ad size.
            if (adSize != null) {
                setAdFormatInfo(
                    AdAnalytics(
                        adFormat = AdFormat.BANNER,
                        width = adSize.width,
                        height = adSize.height
                    )
                )
            }
        }
        TaskExecutor.getInstance().execute(BackgroundTask {
            // Re-reads the weak reference because the view may be collected before the task runs.
            adView?.get()?.let { adViewRef ->
                AdEventReporter.reportResponseInfo(adViewRef.responseInfo, adData)
                AdEventReporter.reportAdView(adViewRef, adData, placementId)
                val adSdk = AdAdapterFactory.resolveAdSdk(
                    AdSdk.ADMOB,
                    adData.getAdUnitId(),
                    false,
                    placementId,
                    AdFormat.BANNER
                ) ?: return@let
                val wrappedNativeAdView = wrapNativeAd(adSdk, adViewRef)
                val networkParams = AdNetworkParams(
                    eventBus,
                    adData,
                    wrappedNativeAdView,
                    adConfig,
                    playerParams,
                    null,
                    null,
                    null,
                    publisherEvents
                )
                networkParams.setPlacementId(placementId)
                adapter = AdAdapterFactory.createBannerAdapter(adSdk, networkParams)?.apply {
                    onAdLoaded(wrappedNativeAdView)
                }
            }
        }, {
            // The completion callback always notifies the publisher, so the load event fires
            // whether or not an adapter was made.
            postToMainThread { notifyAdLoaded() }
        })
    }

    // Extracts the mediated network's own ad object from the AdMob view when its SDK is present.
    fun wrapNativeAd(adSdk: AdSdk, data: Any?): Any? {
        return when (adSdk) {
            AdSdk.FACEBOOK -> {
                if (isClassAvailable("com.facebook.ads.AdView")) {
                    val facebookConfig =
                        AdNetworkRegistry.getInstance().getConfig(
                            AdSdk.FACEBOOK,
                            AdFormat.BANNER
                        ) as FacebookConfig
                    ReflectionUtils.extractView(
                        ReflectionId.FACEBOOK_BANNER_ADMOB_VIEW,
                        com.facebook.ads.AdView::class.java,
                        data,
                        facebookConfig.getFviewConfig().md
                    ) ?: data
                } else data
            }

            AdSdk.CHARTBOOST -> {
                if (isClassAvailable("com.chartboost.sdk.ads.Banner")) {
                    val chartboostConfig =
                        AdNetworkRegistry.getInstance().getConfig(
                            AdSdk.CHARTBOOST,
                            AdFormat.BANNER
                        ) as ChartboostConfig
                    val bannerExtracted =
                        ReflectionUtils.extractView(Banner::class.java, data, chartboostConfig.bannerConfig().md)
                    bannerExtracted ?: data
                } else data
            }

            AdSdk.VUNGLE -> {
                if (isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    val vungleConfig =
                        AdNetworkRegistry.getInstance()
                            .getConfig(AdSdk.VUNGLE, AdFormat.BANNER) as VungleConfig
                    val vungleExtracted =
                        ReflectionUtils.extractView(
                            ReflectionId.VUNGLE_BANNER_VIEW,
                            VungleBannerView::class.java,
                            data,
                            vungleConfig.bannerConfig().md
                        )
                    vungleExtracted ?: data
                } else data
            }

            AdSdk.PANGLE -> {
                if (isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
                    ReflectionUtils.extractView(
                        PAGBannerAd::class.java,
                        data,
                        8
                    ) ?: data
                } else {
                    logger.warn("Pangle class [com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd] does not exists, please check!")
                    data
                }
            }

            else -> data
        }
    }

    override fun getNothing(): Any? = null

}
