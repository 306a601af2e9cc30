/*
 * Supplies the details of a Prebid-served ad to the tracking base class. Creative, MRAID and VAST
 * data come from the PrebidDataExtractor, while unit id, network and view come from the optional
 * AdInfo. onAdLoaded fills the extractor, so the getters that read it reflect only what extraction
 * has produced. release detaches the hierarchy listener and clears adInfo.
 */
package p.haeg.adcore

import android.view.ViewGroup
import android.webkit.WebView

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

import java.lang.ref.WeakReference

class PrebidBannerAdData(
    private val inAppBidding: AdConfig?,
    private val dataExtractor: PrebidDataExtractor,
    private val adInfo: AdInfo? = null,
    private val adType: AdFormatType? = null
) :
    AdEventListener4() {
    fun getNothing(): Nothing? = null

    override fun getCreativeId(webView: WebView?): String = dataExtractor.creativeId

    override fun getAdIdentifier(): AdFormatType? = adType

    override fun getPlacementId(): String? = dataExtractor.getMraidData()

    override fun getAdType(): CreativeType = dataExtractor.creativeType

    /**
     * Returns an empty string rather than null when there is no AdInfo or no unit id.
     */
    override fun getAdUnitId(): String = adInfo?.adUnitId.orEmpty()

    fun getNetworkName(): String? = adInfo?.networkName

    override fun getViewGroup(): ViewGroup? {
        return adInfo?.getAdView() as? ViewGroup
    }

    fun getDataId(): String? = dataExtractor.getVastData()

    override fun getAdNetwork(): AdSdk = AdSdk.PREBID

    fun getAdFormatInfo(): AdAnalytics? {
        // Falls back to a new banner AdAnalytics when there is no AdInfo or it has none for
        // banners.
        return adInfo?.getAnalytics(AdFormat.BANNER) ?: AdAnalytics(AdFormat.BANNER)
    }

    override fun getMediationSdk(): AdSdk? {
        return adInfo?.adSdk
    }


    override fun onAdLoaded(data: Any?) {
        // Nothing is extracted when the resolver returns null. Otherwise the extractor receives a
        // weak reference to the resolved object.
        AdRequestKeyResolver
            .resolveAdapterInfo(inAppBidding, adInfo)
            ?.let { dataExtractor.extract(WeakReference(it)) }
    }

    fun reset() {}

    override fun release() {
        // Only a config that is a ViewGroup has its hierarchy listener cleared, and this happens
        // before the base release.
        if (inAppBidding is ViewGroup) {
            inAppBidding.setOnHierarchyChangeListener(null)
        }
        super.release()
        adInfo?.clear()
    }

    fun getDataExtractor(): PrebidDataExtractor {
        return dataExtractor
    }
}
