/*
 * Banner adapter for Nimbus that builds a NimbusBidData only when in-app bidding data exists. On
 * load it finds the MRAID WebView by reflection from the Nimbus response and attaches the blocker
 * to it, and on display it does nothing.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter2(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(
        adNetworkParams,
        FeatureManager(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.NIMBUS,
                adFormat = AdFormat.BANNER,
            ),
        ),
        false,
    ) {
    init {
        loadAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null,
        )
    }

    override fun bindAd(ad: Any?, bidResponse: AdInfo) {
        // Without adData the bound ad is null. With adData, metaDataExtractor must be a
        // NimbusAdMetaData, because the hard cast throws ClassCastException otherwise.
        this.ad = adNetworkParams.adData?.let {
            NimbusBidData(
                inAppBidding = it,
                dataExtractor = adNetworkParams.metaDataExtractor as NimbusAdMetaData,
                adUnit = bidResponse,
                adType = AdFormatType.NATIVE_BANNER_AD,
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(ad: Any?) {
        // The base class receives adData, not the loaded object. With no adData, neither that call
        // nor the WebView search runs.
        if (adNetworkParams.adData == null) return
        super.onAdLoaded(adNetworkParams.adData)
        (ReflectionUtils.find(
            ReflectionId.NIMBUS_MRAID_BANNER_WV,
            WebView::class.java,
            NimbusResponseProvider.getNimbusResponseFromParams(
                adNetworkParams,
            ),
            10,
        ) as? WebView)?.let { webView ->
            blocker.attachWebView(webView)
        }
    }

    /**
     * The empty body also skips the base class's display handling for this format.
     */
    override fun onAdDisplayed(ad: Any?) {
    }
}
