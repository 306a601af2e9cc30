package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The trailing false is passed to the base as fixed; the config is loaded in init before
 * initialize runs.
 */
internal class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams,
    FeatureManager(
        FeatureParams(
            adNetworkParams.eventsBridge(),
            adNetworkParams.adInfo(),
            AdSdk.PREBID,
            AdFormat.BANNER
        )
    ),
    false
) {
    @JvmField
    var bannerConfig: PrebidAdNetworkBannerConfig? = null

    init {
        // Must run before initialize so bannerConfig is set for later callbacks.
        loadConfig()
        initialize(adNetworkParams.adObject(), adNetworkParams.qualityListener(), null, HtmlDataEnricher2())
    }

    override fun attachMetaExtractor(ad: Any?, eventListener: AdInfo?) {
        val meta = featureManager().metaDataExtractor() as PrebidMetaDataExtractor
        dataProvider = PrebidBannerAdData(
            FixedBiddingHolder(ad),
            meta,
            eventListener
        )
    }

    /**
     * Re-reads the config so a reset ad uses current settings; unlike the interstitial,
     * super.reset is not called.
     */
    override fun reset() {
        loadConfig()
    }

    fun loadConfig() {
        this.bannerConfig = ConfigManager.getInstance()
            .getAdNetworkConfig(AdSdk.PREBID, AdFormat.BANNER) as PrebidAdNetworkBannerConfig
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // With no config or banner details the WebView lookup is skipped entirely.
        bannerConfig?.bannerDetails()?.let { details ->
            // Looks up the MRAID WebView inside the loaded ad and hands it to the processor
            ReflectionUtils.findObject(
                ReflectionId.PREBID_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                ad,
                details.md,
                webViewProcessor::process
            )
        }
    }
}
