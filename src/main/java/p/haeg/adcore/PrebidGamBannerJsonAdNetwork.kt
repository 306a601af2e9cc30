package p.haeg.adcore

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

class PrebidGamBannerJsonAdNetwork(
    adNetworkParams: AdNetworkParams
) : BaseAdMediator(
    adNetworkParams = adNetworkParams,
    featureManager = FeatureManager(
        FeaturesParams(
            config = adNetworkParams.getConfig(),
            module = adNetworkParams.getModule(),
            adSdk = AdSdk.PREBID,
            customFormat = AdFormat.BANNER
        )
    )
), AdAdapterCallback {

    /**
     * Supplies the player config and the Prebid config. It is reloaded after each shown ad.
     */
    val networkAdapter = VastDelegate(adNetworkParams)

    init {
        attachAd(
            adNetworkParams.getAdObject(),
            adNetworkParams.getAdListener(),
            null
        )
    }

    override fun resolvePlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase = networkAdapter.getPlayerConfig(adDataType, playerConfigOwner)

    override fun onAdShown() {
        super.onAdShown()
        // The base handling runs first, then the adapter reloads for the next ad.
        reloadAdapter()
    }

    override fun bindBidData(
        ad: Any?,
        adInfo: AdInfo?
    ) {
        // bidData stays null when there is no in-app bidding config. The cast throws if the
        // extractor is not a PrebidMetaDataExtractor.
        bidData = getParams().getInAppBidding()?.let {
            PrebidBannerAdData(
                it,
                getParams().getMetaDataExtractor() as PrebidMetaDataExtractor,
                adInfo,
                AdFormatType.NATIVE_BANNER_AD
            )
        }
    }

    override fun getBidResponseJson(data: Any): JSONObject? {
        // Requires bindBidData to have set bidData first; otherwise this throws.
        return bidData!!.getDataExtractor()?.getResponseData() as? JSONObject
    }

    override fun attachWebView(
        ad: Any?,
        adDomAutofillId: String?
    ): Any? {
        // Searches the banner's view hierarchy first; reflection is tried only when that finds
        // nothing.
        val webView = WebViewUtils.findWebView(ad as? ViewGroup)
        if (webView != null) {
            webViewReceiver.setWebView(webView)
        } else {
            Logger2.logWarning(
                "Can not get Webview from Banner's View hierarchy for PrebidGamBannerJsonAdNetwork, will try to get with reflections!",
                true
            )
            // If no generic details are configured, no reflection lookup is tried and the receiver
            // keeps no webview.
            getAdNetworkDetails().getGenericDetails()?.let { details ->
                ReflectionUtils.findObject(
                    ReflectionId.PREBID_GAM_BANNER_JSON_WEBVIEW,
                    WebView::class.java,
                    AdRequestKeyResolver.instance.resolveFromRequest(getParams()),
                    details.getJsonMD()
                ) {
                    // The lookup result arrives through this callback, possibly after
                    // attachWebView has returned.
                    onWebViewFound(this, details, it)
                }
            }
        }

        // The ad object is returned unchanged whether or not a webview was found.
        return ad
    }

    private fun onWebViewFound(
        adNetwork: PrebidGamBannerJsonAdNetwork,
        details: RefGenericConfigAdNetworksDetails,
        webView: WebView?
    ) {
        // A null result is still stored, which clears any earlier webview in the receiver.
        adNetwork.webViewReceiver.setWebView(webView)
        if (webView == null)
            Logger2.logError(
                "Can not get Webview with reflections MD[${details.getJsonMD()}] for PrebidGamBannerJsonAdNetwork!",
                true
            )
    }

    override fun getAdContent(ad: Any?): Any? {
        return null
    }

    override fun getAdNetworkDetails(): PrebidConfig {
        return networkAdapter.getPrebidConfig()
    }

    fun reloadAdapter() {
        networkAdapter.reload()
    }
}
