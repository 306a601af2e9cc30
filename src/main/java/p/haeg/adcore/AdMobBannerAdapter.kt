/*
 * Wraps an AdMob AdView so its ad events pass through internalListener before they reach the
 * publisher's own AdListener. onStart captures the listener already set on the view. onReset
 * installs internalListener in its place, and destroy puts the captured listener back. When AdMob
 * reports a load, onAdReady reports the ad and resolves which network served it from the mediation
 * adapter class name. It then pulls that network's ad object out of the view through wrapNativeAd
 * and builds a per-network banner adapter, held in adapter. Later open and close events go to that
 * adapter before the publisher hears of them.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd
import com.chartboost.sdk.ads.Banner
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.vungle.warren.ui.view.VungleBannerView

class AdMobBannerAdapter(mediationParams: MediationParams) :
    AdAdapterBase<AdView>(mediationParams) {
    var adListener: AdListener? = null

    /**
     * Forwards each event except onAdLoaded straight to adListener. Loads are diverted into
     * onAdReady, which delivers the publisher's onAdLoaded later.
     */
    val internalListener = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            // releaseAdapter runs before onAdReady, which may assign a new adapter for the newly
            // loaded ad.
            releaseAdapter()
            onAdReady(null)
        }

        override fun onAdFailedToLoad(adError: LoadAdError) {
            super.onAdFailedToLoad(adError)
            adListener?.onAdFailedToLoad(adError)
        }

        override fun onAdOpened() {
            super.onAdOpened()
            // The network adapter learns of the display before the publisher's listener does.
            adapter?.onAdDisplayed(null)
            adListener?.onAdOpened()
        }

        override fun onAdClicked() {
            super.onAdClicked()
            adListener?.onAdClicked()
        }

        override fun onAdClosed() {
            super.onAdClosed()
            // Stopping the adapter, releasing it and forwarding the close run together in one
            // posted main-thread block, in that order.
            ClassUtils.postToMainThread {
                adapter?.onStop()
                releaseAdapter()
                adListener?.onAdClosed()
            }
        }

        override fun onAdImpression() {
            super.onAdImpression()
            adListener?.onAdImpression()
        }
    }

    init {
        initAd()
    }

    override fun onStart() {
        // This must read the view before onReset installs internalListener. If it read the view
        // afterwards, adListener would be internalListener itself, and each forwarded event would
        // call back into it. Both !! throw if adObject or the view it references is null.
        adListener = adObject!!.get()!!.adListener
    }


    override fun onReset() {
        adObject?.get()?.adListener = internalListener
    }

    override fun getAdObject(): Any? = adObject?.get()

    override fun stopTracking() {}

    override fun clearData() {}

    override fun destroy() {
        // The publisher's listener goes back onto the view before the base destroy runs and before
        // the field is cleared, so the view is not left pointing at internalListener.
        adObject?.get()?.adListener = adListener
        super.destroy()
        adListener = null
    }

    fun createAdData(
        adView: AdView,
        placementId: String?,
        metaData: Any?
    ): AdInfo {
        // The ad unit id is taken from the view itself.
        return AdInfo(
            adSdk = AdSdk.ADMOB,
            adObject = adView,
            adFormat = AdFormat.BANNER,
            adUnitId = adView.adUnitId
        )
    }

    private fun notifyAdLoaded() {
        adListener?.onAdLoaded()
    }

    // Resolves the mediated network in the background; the publisher's listener is notified if that fails.
    fun onAdReady(data: Any?) {
        val localAdView = adObject!!.get()
        // If the view has already been collected, the publisher is told of the load at once, and
        // no reporting or adapter creation happens.
        if (localAdView == null) {
            adListener?.onAdLoaded()
            return
        }
        val responseInfo = localAdView.responseInfo
        // The mediation adapter class name serves as placementId. With no response info it falls
        // back to the ADMOB enum name.
        val placementId = if (responseInfo != null) {
            responseInfo.mediationAdapterClassName
        } else {
            AdSdk.ADMOB.name
        }
        Logger2.log("Adapter name: $placementId", true)
        val adData = createAdData(localAdView, null, null).apply {
            val adSize = localAdView.adSize
            // Without a size, adAnalytics keeps whatever value AdInfo gives it by default.
            if (adSize != null) {
                adAnalytics = AdAnalytics(
                        adFormat = AdFormat.BANNER,
                        width = adSize.width,
                        height = adSize.height
                    )
            }
        }
        TaskExecutor.getInstance().getExecutor().runOnThreadPool(AdTask {
            // The view is looked up again inside the task, because it may have been collected
            // after onAdReady returned.
            adObject?.get()?.let { adViewRef ->
                AdEventReporter.reportResponseInfo(adViewRef.responseInfo, adData)
                AdEventReporter.reportAd(adViewRef, adData, placementId)
                // A null result ends the let block, so no wrapping is done and adapter is not
                // assigned.
                val adSdk = AdAdapterFactory.resolveAdSdk(
                    AdSdk.ADMOB,
                    adData.adUnitId,
                    false,
                    placementId,
                    AdFormat.BANNER
                ) ?: return@let
                val wrappedNativeAdView = wrapNativeAd(adSdk, adViewRef)
                val networkParams = AdNetworkParams(
                    reporter,
                    adData,
                    wrappedNativeAdView,
                    eventDispatcher,
                    listener,
                    adData = config
                )
                adData.placementId = placementId
                // The new adapter receives onAdLoaded with the extracted network object, or with
                // the AdView itself when wrapNativeAd found none.
                adapter = AdAdapterFactory.createBannerAdapter(adSdk, networkParams)?.apply {
                    onAdLoaded(wrappedNativeAdView)
                }
            }
        }, {
            // The publisher's onAdLoaded, which internalListener held back, is delivered here on
            // the main thread.
            ClassUtils.postToMainThread { notifyAdLoaded() }
        }, DispatchTarget.BACKGROUND)
    }

    // Extracts the mediated network's own ad object from the AdMob view when its SDK is present.
    fun wrapNativeAd(adSdk: AdSdk, data: Any?): Any? {
        // Each branch first checks by class name that the network's SDK is on the classpath before
        // touching its classes. It then searches the view by reflection, using metadata from that
        // network's registered banner config. When there is no match or no SDK, data is returned
        // unchanged.
        return when (adSdk) {
            AdSdk.FACEBOOK -> {
                if (ClassUtils.isClassAvailable("com.facebook.ads.AdView")) {
                    val facebookConfig =
                        AdNetworkRegistry.getInstance().getAdNetworkConfig(
                            AdSdk.FACEBOOK,
                            AdFormat.BANNER
                        ) as FacebookBannerConfig
                    ReflectionUtils.find(
                        ReflectionId.FACEBOOK_BANNER_ADMOB_VIEW,
                        com.facebook.ads.AdView::class.java,
                        data,
                        facebookConfig.getFviewConfig().md
                    ) ?: data
                } else data
            }

            AdSdk.CHARTBOOST -> {
                if (ClassUtils.isClassAvailable("com.chartboost.sdk.ads.Banner")) {
                    val chartboostConfig =
                        AdNetworkRegistry.getInstance().getAdNetworkConfig(
                            AdSdk.CHARTBOOST,
                            AdFormat.BANNER
                        ) as ChartboostConfig
                    val bannerExtracted =
                        ReflectionUtils.collectInstances(Banner::class.java, data, chartboostConfig.bannerConfig.md).firstOrNull()
                    bannerExtracted ?: data
                } else data
            }

            AdSdk.VUNGLE -> {
                if (ClassUtils.isClassAvailable("com.vungle.warren.ui.view.VungleBannerView")) {
                    val vungleConfig =
                        AdNetworkRegistry.getInstance()
                            .getAdNetworkConfig(AdSdk.VUNGLE, AdFormat.BANNER) as AdNetworkBannerConfig
                    val vungleExtracted =
                        ReflectionUtils.find(
                            ReflectionId.VUNGLE_BANNER_VIEW,
                            VungleBannerView::class.java,
                            data,
                            vungleConfig.viewConfig.md
                        )
                    vungleExtracted ?: data
                } else data
            }

            AdSdk.PANGLE -> {
                if (ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
                    // Pangle uses no registry config, and the search passes the fixed argument 8.
                    ReflectionUtils.collectInstances(
                        PAGBannerAd::class.java,
                        data,
                        8
                    ).firstOrNull() ?: data
                } else {
                    Logger2.warn("Pangle class [com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd] does not exists, please check!")
                    data
                }
            }

            else -> data
        }
    }

    fun getNothing(): Any? = null

}
