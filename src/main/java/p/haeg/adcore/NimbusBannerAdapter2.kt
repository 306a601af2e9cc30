package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusBannerAdapter2(adNetworkParams: AdNetworkParams) :
    BaseAdNetwork(
        adNetworkParams,
        FeatureManager(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                scope = adNetworkParams.scope,
                adSdk = AdSdk.NIMBUS,
                adFormat = AdFormat.BANNER,
            ),
        ),
    ) {
    init {
        loadAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
        )
    }

    /**
     * bidData stays null when no adData was supplied; metaDataExtractor must be a
     * NimbusAdMetaData.
     */
    override fun initMetaData(ad: Any?, bidResponse: AdInfo) {
        bidData = adNetworkParams.adData?.let {
            NimbusBidData(
                renderedAd = it,
                metaData = adNetworkParams.metaDataExtractor as NimbusAdMetaData,
                adInfo = bidResponse,
                adType = AdType.NATIVE_BANNER_AD,
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(ad: Any?) {
        // Without adData the load is ignored; the base class receives adData, not the ad argument.
        if (adNetworkParams.adData == null) return
        super.onAdLoaded(adNetworkParams.adData)
        // The WebView is looked up inside the Nimbus response taken from the params, not in the ad
        // argument.
        ReflectionUtils.extractObjectByClass(
            WebView::class.java,
            NimbusResponseProvider.getNimbusResponseFromParams(
                adNetworkParams,
            ),
            10,
        ) { webView ->
            callbackTarget.onWebViewFound(webView as WebView)
        }
    }

    override fun onAdShown(ad: Any?) {
    }
}
