package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdAdapter(
    mediationParams: MediationParams
) : AdControllerBase<PrebidNativeAd>(mediationParams, null) {

    /**
     * The ad and adInfo are not used. The sink takes the unit id and the current listener's events
     * bridge.
     */
    override fun createAdData(ad: PrebidNativeAd, adInfo: JSONObject?): AdDataSink {
        return AdDataSink(unitId, eventListener.getEventsBridge())
    }

    override fun setupBidding(adView: PrebidNativeAd) {
        val adInfo = AdInfo(AdSdk.PREBID, adView, AdFormat.NATIVE, unitId)
        dataProvider = NativeAdSerializer()

        // Each setup builds a fresh EventsBridge and EventBus. inAppBidding serves as both the
        // config and the prices provider.
        eventListener = PrebidBannerAdData(
            config = inAppBidding,
            params = PrebidNativeAdData(
                AdNetworkParams(
                    eventsBridge = EventsBridge(),
                    adInfo = adInfo,
                    extractMeAd = adView,
                    eventBus = EventBus(AdScopeProvider.instance.getScope()),
                    networkPricesProviderInstance = inAppBidding
                )
            ),
            adInfo = adInfo,
            adType = AdType.NATIVE_AD
        )
    }

    override fun getAdapterExtras(): Any? = null
}
