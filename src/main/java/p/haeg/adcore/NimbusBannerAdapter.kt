/*
 * Wires a Nimbus banner into the shared ad network flow. Construction starts loadAd with a
 * DefaultDataEnricher and then loads the GAM banner config. onAdLoaded uses that config to find
 * the Nimbus MRAID WebView by reflection and hand it to blocker, and pause re-reads the config.
 */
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

    private var bannerConfig: AdNetworkBannerConfig? = null

    // loadAd runs before loadGamConfig, so bannerConfig is still null during that call, and an
    // onAdLoaded inside it attaches no WebView.
    init {
        loadAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            DefaultDataEnricher()
        )
        loadGamConfig()
    }

    fun loadGamConfig() {
        val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER)
        // A null or non-banner config makes this cast throw, failing construction or pause.
        bannerConfig = config as AdNetworkBannerConfig
    }

    override fun bindAd(adWR: Any?, adInfo: AdInfo) {
        // Without adData, ad stays null. The extractor must be a NimbusAdMetaData, or the cast
        // throws.
        this.ad = adNetworkParams.adData?.let { bidData ->
            NimbusBidData(
                bidData,
                adNetworkParams.metaDataExtractor as NimbusAdMetaData,
                adInfo
            )
        }
    }

    override fun pause() {
        super.pause()
        loadGamConfig()
    }

    override fun onAdLoaded(adObject: Any?) {
        super.onAdLoaded(adObject)
        bannerConfig?.let { config ->
            config.getWebViewConfig()?.let { details ->
                ReflectionUtils.find(
                    ReflectionId.NIMBUS_MRAID_BANNER_WV,
                    WebView::class.java,
                    adObject,
                    details.md
                )?.let {
                    blocker.attachWebView(it as WebView)
                }
            }
        }
    }
}
