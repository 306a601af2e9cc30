/*
 * Handles a Prebid banner. Construction reads the Prebid banner config from the registry and then
 * starts loadAd with the params' ad view and mediator extras. bindAd wraps the ad with the
 * PrebidDataExtractor carried in the params. When the ad loads, a WebView found inside it by
 * reflection is attached to blocker, but only if the config provides the lookup details.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams,
    FeatureManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.BANNER
        )
    ),
    false
) {
    /**
     * This is re-read on every pause, so it follows the registry's current config.
     */
    @JvmField
    var bannerConfig: PrebidConfig? = null

    init {
        loadConfig()
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher2())
    }

    override fun bindAd(ad: Any?, eventListener: AdInfo?) {
        // The cast throws if the params carry any other extractor type.
        val meta = adNetworkParams.metaDataExtractor as PrebidDataExtractor
        this.ad = PrebidBannerAdData(
            FixedBiddingHolder(ad),
            meta,
            eventListener
        )
    }

    override fun pause() {
        // This re-reads the config and does not call super.pause.
        loadConfig()
    }

    fun loadConfig() {
        // The cast throws if the registry returns null or an object that is not an
        // AdAdapterCallback.
        this.bannerConfig = (AdNetworkRegistry.getInstance()
            .getAdNetworkConfig(AdSdk.PREBID, AdFormat.BANNER) as AdAdapterCallback).getPrebidConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // Skipped when there is no config or wv is null. When find returns null, nothing is
        // attached.
        bannerConfig?.wv?.let { details ->
            // Looks up the MRAID WebView inside the loaded ad and hands it to the processor
            ReflectionUtils.find(
                ReflectionId.PREBID_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                ad,
                details.md
            )?.let { blocker.attachWebView(it as WebView) }
        }
    }
}
