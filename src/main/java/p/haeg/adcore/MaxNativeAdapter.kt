/*
 * Adapts an AppLovin MAX native ad. prepareAd builds an AdInfo from the ad, chooses an adapter
 * name and asks AdAdapterFactory for a native adapter. It then takes the adapter's data provider
 * and event listener. buildAdInfo wraps the unit id with the event listener's ad type and attaches
 * the uuid data as content.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.mediation.MaxAd
import org.json.JSONObject

class MaxNativeAdapter(mediationParams: MediationParams): AdControllerBase<MaxAd>(mediationParams, null) {

    override fun buildAdInfo(ad: MaxAd, uuidData: JSONObject?): AdDataSink {
        return AdDataSink(
            ad.adUnitId,
            eventListener.getAdType()
        ).apply { content = uuidData }
    }

    override fun prepareAd(nativeAd: MaxAd) {
        val adInfo = AdInfo(
            adSdk = AdSdk.MAX,
            adObject = nativeAd,
            adFormat = AdFormat.NATIVE,
            adUnitId = nativeAd.adUnitId
        ).apply {
            creativeId = nativeAd.creativeId
            placementId = nativeAd.adUnitId
            bundle = AppLovinAdUtils.getCredentials(nativeAd)
        }

        val adapterName = getAdapterName(nativeAd, adInfo)
        AdAdapterFactory.createNativeAdapter(
            AdSdk.MAX,
            adInfo.adUnitId,
            false,
            adapterName,
            adInfo,
            nativeAd,
            config
        )?.let {
            dataProvider = it.getDataProvider()
            eventListener = it.getEventListener()
        }
    }

    private fun getAdapterName(nativeAd: MaxAd, adInfo: AdInfo): String {
        // With a config present, the "adapter_class" entry from the credentials bundle is
        // preferred, and the adapter name from AppLovinAdUtils is the fallback.
        return if (config != null) {
            adInfo.bundle?.getString("adapter_class")
                ?: AppLovinAdUtils.getNetworkAdapterName(nativeAd)
        } else {
            AppLovinAdUtils.getNetworkAdapterName(nativeAd)
        }
    }

    override fun getAd(): Any? = null

}
