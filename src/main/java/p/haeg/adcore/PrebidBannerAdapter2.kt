package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Prebid banner adapter; player config, network config and bid loading are delegated to
 * VastDelegate.
 */
class PrebidBannerAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkBase(adNetworkParams, FeatureManager(
    FeaturesParams(adNetworkParams.getMediationSdk(),adNetworkParams.getAdUnitId(), AdSdk.PREBID, AdFormat.BANNER)), false),
    AdAdapterCallback {

    val prebidHelper: VastDelegate

    init {
        // The helper must be created before setupJavaScriptTracker, which may call overridden
        // methods that use it.
        prebidHelper = VastDelegate(adNetworkParams)
        setupJavaScriptTracker(adNetworkParams.getAdView(), adNetworkParams.getAdUnit(), null, HtmlDataEnricher2())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return prebidHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun collectAdData() {
        // Bids are loaded only after the base class has collected its data.
        super.collectAdData()
        loadBids()
    }
    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The MRAID WebView lookup runs only when the network config provides an MRAID WebView
        // entry.
        getAdNetworkConfig().getMraidWebViewConfig()?.let {
            ReflectionUtils.findObjectWithCallback(
                ReflectionId.PREBID_GAM_BANNER_MRAID_WEBVIEW,
                WebView::class.java,
                ad,
                it.md) { result ->
                webViewListener.onWebViewFound(result)
            }
        }
    }

    override fun createAdHolder(adObject: Any?, adInfo: AdInfo?) {
        // adData stays null when no in-app bidding object is present.
        adData =
            getAdNetworkParams().getInAppBidding()?.let {
                PrebidBannerAdData(
                    it,
                    (getAdNetworkParams().getMetaDataExtractor() as PrebidMetaDataExtractor),
                    adInfo
                )
            }
    }

    override fun getAdNetworkConfig(): PrebidConfig {
        return prebidHelper.getAdNetworkConfig()
    }

    private fun loadBids() {
        prebidHelper.loadBids()
    }
}
