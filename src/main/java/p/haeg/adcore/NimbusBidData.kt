package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class NimbusBidData(
    private val inAppBidding: AdConfig,
    private val dataExtractor: NimbusAdMetaData,
    private val adUnit: AdInfo? = null,
    private val adType: AdFormatType? = null,
) : AdNetworkBaseImpl(), AdEventListener4 {

    /**
     * The ad argument is ignored; the creative id always comes from the metadata extractor.
     */
    override fun resolveCreativeId(ad: Any?): String {
        return dataExtractor.getCreativeId()
    }

    override fun getAdType(): AdFormatType? {
        return adType
    }

    override fun getBidderId(): String {
        return dataExtractor.getBidderId()
    }

    /**
     * Returns the extractor's creative type, not a price value.
     */
    override fun getBidPrice(): CreativeType? {
        return dataExtractor.getCreativeType()
    }

    override fun getAdUnitId(): String {
        // An empty string means no ad unit was given.
        return adUnit?.getAdUnitId() ?: ""
    }

    override fun getAdMarkup(): String? {
        return adUnit?.getAdMarkup()
    }

    override fun getAdContainer(): ViewGroup? {
        // Null when there is no ad unit or its view is not a ViewGroup.
        return adUnit?.getAdView() as? ViewGroup
    }

    override fun getBidCurrency(): String {
        return dataExtractor.getBidCurrency()
    }

    override fun getAdSdk(): AdSdk {
        return AdSdk.NIMBUS
    }

    override fun getBannerData(): AdAnalytics {
        // Without an ad unit, a fresh empty banner analytics object is returned instead of null.
        return adUnit?.getAdAnalytics(AdFormat.BANNER) ?: AdAnalytics(AdFormat.BANNER)
    }

    override fun getFallbackSdk(): AdSdk? {
        return adUnit?.getMediationSdk()
    }

    override fun clearBid() {
    }

    override fun getExtraData(): Any? {
        return null
    }

    override fun onAdLoaded(adView: Any?) {
        // The extractor gets only a weak reference to the bidding config, so it does not keep it
        // alive.
        dataExtractor.setInAppBidding(WeakReference(inAppBidding))
    }

    override fun getDataExtractor(): NimbusAdMetaData {
        return dataExtractor
    }

    override fun release() {
        super.release()
        // The ad unit is released after the base class releases its own state.
        adUnit?.release()
    }
}
