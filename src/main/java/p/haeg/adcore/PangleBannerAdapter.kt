package p.haeg.adcore

import android.webkit.WebView

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

/**
 * Banner adapter for Pangle; the feature manager and its video player muter are built before the
 * superclass constructor runs, so they cannot read instance state.
 */
class PangleBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdMediator(
    adNetworkParams,
    createAdConfig(adNetworkParams)
) {

    companion object Factory {
        fun createPlayerConfig(adNetworkParams: AdNetworkParams): PangleVideoPlayerMuter {
            val params = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.BANNER,
                adDataType = AdDataType.JSON,
                scope = adNetworkParams.getCoroutineScope(),
                classNamePath = ReflectionId.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                parserDispatcher = Dispatchers.Default,
                domainDispatcher = Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
            return PangleVideoPlayerMuter(params)
        }

        fun createAdConfig(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesParams(
                    adNetworkParams.getEventBus(),
                    adNetworkParams.getCoroutineScope(),
                    AdSdk.PANGLE,
                    AdFormat.BANNER,
                    playerMuter = createPlayerConfig(adNetworkParams)
                )
            )
        }
    }

    /**
     * Stays null only if the registry lookup fails; setAdData builds no ad container while it is
     * null.
     */
    var bannerConfig: BannerConfig? = null

    init {
        // Must run before initialize so the config is present for any callback that follows.
        loadBannerConfig()
        initialize(adNetworkParams.getAdSdk(), adNetworkParams.getAdFormat(), null)
    }

    override fun extractAdData(data: Any?): Any? {
        return null
    }

    override fun extractJson(data: Any): JSONObject? {
        // Reports the ad type before the JSON is read, so the reporter knows the type when the
        // data arrives.
        adContainer?.getAdType()?.let { adWebViewReporter?.onAdTypeDetected(it) }
        return adContainer?.getMetaDataExtractor()?.getJsonData() as? JSONObject
    }

    override fun setAdData(data: Any?, adInfo: AdInfo?) {
        // Without adInfo the previous adContainer is left in place.
        if (adInfo == null) return
        adContainer = bannerConfig?.let {
            PangleBannerAdData(adInfo, AdFormatType.NATIVE_BANNER_AD, AdFormat.BANNER, PangleBannerDataExtractor(it))
        }
    }

    override fun extractWebView(data: Any?, functionName: String?): Any? {
        if (data != null) {
            // Guards the PAGBannerAd cast and reflection when the Pangle SDK is not on the
            // classpath; the ad object is returned unchanged.
            if (!isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
                logger.warn("Pangle Banner class [com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd] does not exists, can not extract Webview!", true)
                return data
            }
            (data as? PAGBannerAd)?.let {
                val webView: WebView? = ReflectionUtils.extractView(
                    ReflectionId.PANGLE_JSON_BANNER_WEBVIEW,
                    WebView::class.java,
                    it.bannerView,
                    bannerConfig?.getWebView()?.jsonMD
                )
                if (webView == null) {
                    logger.warn("Can not extract Webview for Pangle Banner!", true)
                }
                // Called even when extraction failed, so a null WebView is passed on.
                WebViewHandler.registerWebView(webView)
            }
        }
        return data
    }

    fun hasVideoPlayer(): Boolean {
        return adContainer?.getAdType() == AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    override fun reset() {
        super.reset()
        // Reloads the config after a reset so the next ad uses the current registry entry.
        loadBannerConfig()
    }

    fun loadBannerConfig() {
        // The unchecked cast throws if the registry holds no BannerConfig for Pangle banners.
        bannerConfig =
            AdNetworkRegistry.getInstance().getConfig(AdSdk.PANGLE, AdFormat.BANNER) as BannerConfig
    }

    override fun onAdLoaded(data: Any?) {
        super.onAdLoaded(data)
        if (hasVideoPlayer()) {
            // Player data is dispatched only for ads whose type reports a video player.
            eventsBridge.dispatchEvent(AdEvent.ON_AD_PLAYER_DATA_READY, data)
        }
    }
}
