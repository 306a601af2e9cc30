package p.haeg.adcore

import android.view.ViewGroup

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

/**
 * Prebid ad data; every getter defers to the data extractor or to adInfo, and a missing adInfo
 * gives an empty ad unit id and a null network name.
 */
class PrebidBannerAdData(
    private val inAppBidding: AdConfig,
    private val dataExtractor: PrebidAdData,
    private val adInfo: AdInfo? = null,
    private val adType: AdFormatType? = null
) :
    AdNetworkBaseImpl(),
    AdEventListener4 {
    override fun getNothing(): Nothing? = null

    override fun getCreativeId(data: Any?): String = dataExtractor.getCreativeId()

    override fun getAdType(): AdFormatType? = adType

    override fun getPlacementId(): String = dataExtractor.getMraidData()

    override fun getMetaData(): CreativeType = dataExtractor.getCreativeType()

    override fun getAdUnitId(): String = adInfo?.getAdUnitId().orEmpty()

    override fun getNetworkName(): String? = adInfo?.getNetworkName()

    override fun getViewContainer(): ViewGroup? {
        return adInfo?.getView() as? ViewGroup
    }

    override fun getDataId(): String = dataExtractor.getVastData()

    override fun getSdk(): AdSdk = AdSdk.PREBID

    override fun getAdFormatInfo(): AdAnalytics? {
        // Falls back to a bare banner entry when adInfo is missing or reports no format info.
        return adInfo?.getAdFormatInfo(AdFormat.BANNER) ?: AdAnalytics(AdFormat.BANNER)
    }

    override fun getAdSdk(): AdSdk? {
        return adInfo?.getAdSdk()
    }


    override fun onAdLoaded(data: Any?) {
        // The resolved info goes out as a WeakReference so the extractor does not keep it alive.
        AdDataWrapper.getInstance()
            .resolveAdapterInfo(inAppBidding, adInfo)
            .let { dataExtractor.postTaskResponse(WeakReference(it)) }
    }

    override fun reset() {}

    override fun destroy() {
        if (inAppBidding is ViewGroup) {
            // Clears the hierarchy listener before teardown so it is not called on a destroyed ad.
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.destroy()
        // adInfo is released after the base destroy.
        adInfo?.release()
    }

    override fun getDataExtractor(): PrebidAdData {
        return dataExtractor
    }
}
