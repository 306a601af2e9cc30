/*
 * Prebid banner adapter that hands player config and Prebid config lookups to a VastDelegate and
 * loads with an HTML data enricher. start resets the delegate after the base start. onAdLoaded
 * finds the MRAID WebView through reflection and gives it to the blocker. bindAd builds
 * PrebidBannerAdData from the params' ad data and the metadata extractor.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkBase(adNetworkParams, FeatureManager(
    FeaturesParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.PREBID, AdFormat.BANNER)), false),
    AdAdapterCallback {

    val prebidHelper: VastDelegate

    init {
        // The helper must be created before loadAd, which may call overridden
        // methods that use it.
        prebidHelper = VastDelegate(adNetworkParams)
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher2())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return prebidHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun start() {
        // The delegate is reset only after the base start has finished.
        super.start()
        loadBids()
    }
    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The WebView search runs only when the Prebid config has a wv entry, whose md value
        // guides the reflection.
        getPrebidConfig().wv?.let {
            ReflectionUtils.find(
                ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                ad,
                it.md)?.let { result -> blocker.attachWebView(result as WebView) }
        }
    }

    override fun bindAd(adObject: Any?, adInfo: AdInfo?) {
        // ad becomes null when the params hold no ad data; the extractor cast throws
        // ClassCastException if it is not a PrebidDataExtractor.
        ad =
            adNetworkParams.adData?.let {
                PrebidBannerAdData(
                    it,
                    (adNetworkParams.metaDataExtractor as PrebidDataExtractor),
                    adInfo
                )
            }
    }

    override fun getPrebidConfig(): PrebidConfig {
        return prebidHelper.getConfig()
    }

    private fun loadBids() {
        // Loading bids here only resets the delegate's state.
        prebidHelper.reset()
    }
}
