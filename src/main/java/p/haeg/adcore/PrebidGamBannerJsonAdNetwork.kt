/*
 * Mediates Prebid banner ads served through GAM, and reads bid metadata as JSON from a
 * PrebidDataExtractor. Construction verifies the ad view at once. Player config and Prebid config
 * come from a VastDelegate, which is reset after every display. The ad view's WebView is looked up
 * in the view hierarchy first, with a reflection lookup driven by the Prebid config's wv details
 * as the fallback. Whatever is found goes to the webViewTracker.
 */
package p.haeg.adcore

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

internal class PrebidGamBannerJsonAdNetwork(
    adNetworkParams: AdNetworkParams
) : BaseAdMediator(
    adNetworkParams,
    FeatureManager(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.PREBID,
            adFormat = AdFormat.BANNER
        )
    )
), AdAdapterCallback {

    val networkAdapter = VastDelegate(adNetworkParams)

    init {
        // Runs during construction, and networkAdapter is declared above this block, so any
        // override reached from here that uses it sees it already set.
        verifyAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase = networkAdapter.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdDisplayed(ad: Any?) {
        super.onAdDisplayed(ad)
        // Resets the VastDelegate after every display, once the base display handling has run.
        reloadAdapter()
    }

    override fun initPlayer(
        ad: Any?,
        adInfo: AdInfo
    ) {
        // Stays null when the params carry no ad data, and the cast to PrebidDataExtractor is
        // unchecked, so another extractor type throws here.
        adEventHandler = adNetworkParams.adData?.let {
            PrebidBannerAdData(
                it,
                adNetworkParams.metaDataExtractor as PrebidDataExtractor,
                adInfo,
                AdFormatType.NATIVE_BANNER_AD
            )
        }
    }

    override fun extractAdJson(data: Any): JSONObject? {
        // The data argument is ignored, and the safe cast makes a non-Prebid extractor yield null
        // instead of an exception.
        return (adNetworkParams.metaDataExtractor as? PrebidDataExtractor)?.getJsonData()
    }

    override fun resolveAdView(
        ad: Any?,
        path: String?
    ): Any? {
        val webView = WebViewUtils.findWebView(ad as? ViewGroup)
        if (webView != null) {
            webViewTracker.attachWebView(webView)
        } else {
            Logger2.warn(
                "Can not get Webview from Banner's View hierarchy for PrebidGamBannerJsonAdNetwork, will try to get with reflections!",
                true
            )
            // The reflection lookup runs only when the config has wv details; without them no
            // WebView is attached and nothing more is logged.
            getPrebidConfig().wv?.let { details ->
                ReflectionUtils.find(
                    ReflectionId.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    AdRequestKeyResolver.resolveFromRequest(adNetworkParams),
                    details.jsonMD
                ).let {
                    // The reflection result may be null, and onWebViewFound still passes it to the
                    // tracker and logs an error naming the MD path.
                    onWebViewFound(this, details, it as WebView?)
                }
            }
        }

        // The input ad is returned unchanged whether or not a WebView was found.
        return ad
    }

    private fun onWebViewFound(
        adNetwork: PrebidGamBannerJsonAdNetwork,
        details: RefGenericConfigAdNetworksDetails,
        webView: WebView?
    ) {
        adNetwork.webViewTracker.attachWebView(webView)
        if (webView == null)
            Logger2.logError(
                "Can not get Webview with reflections MD[${details.jsonMD}] for PrebidGamBannerJsonAdNetwork!",
                true
            )
    }

    override fun extractAdObject(ad: Any?): Any? {
        return null
    }

    override fun getPrebidConfig(): PrebidConfig {
        return networkAdapter.getConfig()
    }

    fun reloadAdapter() {
        networkAdapter.reset()
    }
}
