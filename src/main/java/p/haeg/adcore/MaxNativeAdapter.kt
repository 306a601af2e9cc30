package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdapter(mediationParams: MediationParams): AdControllerBase<MaxAd>(mediationParams, null) {

    override fun buildAdInfo(ad: MaxAd, uuidData: JSONObject?): AdDataSink {
        return AdDataSink(
            adUnitId = ad.adUnitId,
            dataEnricherKeys = eventListener.getEnrichedData()
        )
    }

    override fun prepareAd(nativeAd: MaxAd) {
        val adInfo = AdInfo(
            adSdk = AdSdk.MAX,
            adView = nativeAd,
            adFormat = AdFormat.NATIVE,
            adUnitId = nativeAd.adUnitId
        ).apply {
            creativeId = nativeAd.creativeId
            // The placement id reuses the ad unit id.
            placementId = nativeAd.adUnitId
            mediationInfo = AppLovinAdUtils.extractMediationInfo(nativeAd)
        }

        // With inAppBidding set, the adapter class from the bundle takes precedence over the name
        // taken from the ad.
        val adapterName = getAdapterName(nativeAd, adInfo)
        createNativeAdapter(
            sdk = AdSdk.MAX,
            adLoader = adInfo.adUnitId,
            isBidding = adInfo.isBidding,
            adSdkClass = adapterName,
            adInfo = adInfo,
            ad = nativeAd,
            config = inAppBidding
        )?.let {
            dataProvider = it.getDataProvider()
            eventListener = it.getEventListener()
        }
    }

    private fun getAdapterName(nativeAd: MaxAd, adInfo: AdInfo): String {
        return if (inAppBidding != null) {
            adInfo.bundle?.getString("adapter_class")
                ?: AppLovinAdUtils.extractAdapterName(nativeAd)
        } else {
            AppLovinAdUtils.extractAdapterName(nativeAd)
        }
    }

    override fun getAdObject(): Any? = null

}
