package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter
internal constructor(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(
        adNetworkParams,
        FeatureManager(
            FeaturesParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.NIMBUS, AdFormat.BANNER)
        ),
        false
    ) {

    // Null until loadGamConfig runs. It is reloaded on every pause.
    private var bannerConfig: GamBannerConfig? = null

    init {
        loadAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            AdDataFactoryParams()
        )
        // Runs after loadAd, so bannerConfig is still null during that call.
        loadGamConfig()
    }

    fun loadGamConfig() {
        val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER)
        bannerConfig = config as GamBannerConfig
    }

    override fun bindAd(adWR: Any?, adInfo: AdInfo) {
        // ad stays null when there is no adData. metaDataExtractor must be a
        // NimbusMetaDataExtractor or the cast fails.
        this.ad = adNetworkParams.adData?.let { bidData ->
            NimbusBidData(
                details = bidData,
                metaData = adNetworkParams.metaDataExtractor as NimbusMetaDataExtractor,
                bridge = adInfo
            )
        }
    }

    override fun pause() {
        super.pause()
        // Refreshes the GAM banner config on every pause.
        loadGamConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        // The WebView search is skipped when the config or its network details are null.
        bannerConfig?.let { config ->
            config.getAdNetworksDetails()?.let { details ->
                ReflectionUtils.findInstance(
                    id = ReflectionId.NIMBUS_MRAID_BANNER_WV,
                    expectedType = WebView::class.java,
                    instance = adObject,
                    methodName = details.md
                ) {
                    // The match is passed on as a WebView.
                    webViewHandler.onWebViewFound(it as WebView)
                }
            }
        }
    }
}
