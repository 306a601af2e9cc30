/*
 * Presents a Nimbus bid as an ad view. Creative id, creative type and markup come from the
 * NimbusAdMetaData extractor. Ad unit id, view group and mediation SDK come from the optional
 * AdInfo, and fall back to an empty string or null when it is absent. Metadata extraction runs
 * when the ad loads, against a weak reference to the bidding config.
 */
package p.haeg.adcore

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

class NimbusBidData(
    private val inAppBidding: AdConfig,
    private val dataExtractor: NimbusAdMetaData,
    private val adUnit: AdInfo? = null,
    private val adType: AdFormatType? = null,
) : AbstractAdView() {

    override fun getCreativeId(webView: WebView?): String {
        return dataExtractor.creativeId
    }

    fun getAdFormatType(): AdFormatType? {
        return adType
    }

    override fun getAdType(): CreativeType {
        return dataExtractor.adType
    }

    override fun getAdUnitId(): String {
        return adUnit?.adUnitId ?: ""
    }

    override fun getAdTag(): String? {
        // MRAID markup wins, and VAST markup is returned only when no MRAID markup is present.
        return dataExtractor.mraidMarkup ?: dataExtractor.vastMarkup
    }

    override fun getViewGroup(): ViewGroup? {
        return adUnit?.adObject as? ViewGroup
    }

    override fun getAdNetwork(): AdSdk {
        return AdSdk.NIMBUS
    }

    override fun getMediationSdk(): AdSdk? {
        return adUnit?.adSdk
    }

    fun clearBid() {
    }

    fun getExtraData(): Any? {
        return null
    }

    override fun onAdLoaded(adView: Any?) {
        dataExtractor.extract(WeakReference(inAppBidding))
    }

    fun getDataExtractor(): NimbusAdMetaData {
        return dataExtractor
    }

    override fun release() {
        super.release()
        adUnit?.clear()
    }
}
