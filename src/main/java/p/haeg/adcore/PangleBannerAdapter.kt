/*
 * Monitors a Pangle banner served through mediation. It pulls the ad's WebView out of the
 * PAGBannerAd for tracking and hands ad data to a handler built from the registry's Pangle banner
 * config. The companion builds a FeatureManager with a JSON-based video player muter before the
 * base class is constructed. bannerConfig is loaded at construction and again in init, and
 * initPlayer and resolveAdView both read it. When the handler identifies a video ad, a loaded ad
 * also raises ON_AD_PLAYER_DATA_READY on the event bus.
 */
package p.haeg.adcore

import android.webkit.WebView

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd

import kotlinx.coroutines.Dispatchers

import org.json.JSONObject

class PangleBannerAdapter(adNetworkParams: AdNetworkParams) : BaseAdMediator(
    adNetworkParams,
    createAdConfig(adNetworkParams)
) {

    companion object Factory {
        /**
         * Player data is extracted on Dispatchers.Default, and callbacks are delivered on
         * Dispatchers.Main.
         */
        fun createPlayerConfig(adNetworkParams: AdNetworkParams): PangleVideoPlayerMuter {
            val params = PlayerParams(
                adSdk = AdSdk.PANGLE,
                adFormat = AdFormat.BANNER,
                adDataType = AdDataType.JSON,
                coroutineScope = adNetworkParams.scope,
                reflectionId = ReflectionId.PANGLE_JSON_BANNER_CUSTOM_VIDEO_PLAYER,
                playerExtractorDispatcher = Dispatchers.Default,
                callbackDispatcher = Dispatchers.Main,
                null,
                PlayerConfigOwner.AD
            )
            return PangleVideoPlayerMuter(params)
        }

        fun createAdConfig(adNetworkParams: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesParams(
                    adNetworkParams.eventBus,
                    adNetworkParams.scope,
                    AdSdk.PANGLE,
                    AdFormat.BANNER,
                    playerMuter = createPlayerConfig(adNetworkParams)
                )
            )
        }
    }

    /**
     * Stays null only if the registry lookup fails; initPlayer builds no ad container while it is
     * null.
     */
    var bannerConfig: BannerConfig? = null

    init {
        // The config is loaded before verifyAd, so bannerConfig is already set for any initPlayer
        // or resolveAdView call that verifyAd leads to.
        loadBannerConfig()
        verifyAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null)
    }

    override fun extractAdObject(data: Any?): Any? {
        return null
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // The tracker's format type is set from the handler before the handler's JSON is returned.
        // With no handler, both steps are skipped and null is returned.
        adEventHandler?.getAdIdentifier()?.let { adTracker?.setFormatType(it) }
        return adEventHandler?.getAdData(data)
    }

    override fun initPlayer(data: Any?, adInfo: AdInfo?) {
        // Without adInfo the previous holder is left in place.
        if (adInfo == null) return
        // When bannerConfig is null, any earlier handler is replaced with null.
        adEventHandler = bannerConfig?.let {
            PangleBannerAdapter2(adInfo, AdFormatType.NATIVE_BANNER_AD, AdFormat.BANNER, PangleBannerAd(it))
        }
    }

    override fun resolveAdView(data: Any?, functionName: String?): Any? {
        if (data != null) {
            // This check comes before the PAGBannerAd cast below, so a missing Pangle SDK yields a
            // warning rather than a class-loading error.
            if (!ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd")) {
                Logger2.warn("Pangle Banner class [com.bytedance.sdk.openadsdk.api.banner.PAGBannerAd] does not exists, can not extract Webview!", true)
                return data
            }
            (data as? PAGBannerAd)?.let {
                val webView = ReflectionUtils.find(
                    ReflectionId.PANGLE_JSON_BANNER_WEBVIEW,
                    WebView::class.java,
                    it.bannerView,
                    bannerConfig?.webView?.jsonMD
                ) as WebView?
                if (webView == null) {
                    Logger2.warn("Can not extract Webview for Pangle Banner!", true)
                }
                // attachWebView is called even when no WebView was found, in which case it
                // receives null.
                webViewTracker.attachWebView(webView)
            }
        }
        // data is returned unchanged on every path.
        return data
    }

    fun hasVideoPlayer(): Boolean {
        // Returns false when there is no handler.
        return adEventHandler?.getAdIdentifier() == AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO
    }

    override fun init() {
        super.init()
        // The registry is read again after super.init, so bannerConfig reflects the registry's
        // current entry.
        loadBannerConfig()
    }

    fun loadBannerConfig() {
        bannerConfig =
            AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.PANGLE, AdFormat.BANNER) as BannerConfig
    }

    override fun onAdLoaded(data: Any?) {
        super.onAdLoaded(data)
        if (hasVideoPlayer()) {
            eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, data)
        }
    }
}
