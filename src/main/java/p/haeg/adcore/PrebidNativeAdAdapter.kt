/*
 * Adapts a Prebid native ad for the ad controller. prepareAd sets a native serializer as the data
 * provider and wires a listener that extracts native data through a new event bus and events
 * bridge. buildAdInfo reads the ad type from the listener that prepareAd sets.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeAdAdapter(
    mediationParams: MediationParams
) : AdControllerBase<PrebidNativeAd>(mediationParams, null) {

    /**
     * The ad and adInfo are not used. The sink takes the unit id (none: the SDK's session id) and the current listener's ad type.
     */
    override fun buildAdInfo(ad: PrebidNativeAd, adInfo: JSONObject?): AdDataSink {
        return AdDataSink(unitId.orEmpty(), eventListener.getAdType())
    }

    override fun prepareAd(adView: PrebidNativeAd) {
        // The same AdInfo goes to both the extractor's parameters and the listener.
        val adInfo = AdInfo(AdSdk.PREBID, adView, AdFormat.NATIVE, unitId)
        dataProvider = NativeAdSerializer()

        eventListener = PrebidBannerAdData(
            inAppBidding = config,
            dataExtractor = PrebidNativeAdData(
                AdNetworkParams(
                    eventsBridge = EventsBridge(),
                    mediatorExtraData = adInfo,
                    adView = adView,
                    eventBus = EventBus(AdScopeProvider.getScope()),
                    adData = config
                )
            ),
            adInfo = adInfo,
            adType = AdFormatType.NATIVE_AD
        )
    }

    fun getAdapterExtras(): Any? = null
}
