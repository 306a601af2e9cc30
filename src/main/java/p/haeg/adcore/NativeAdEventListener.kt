/*
 * Gets network and ad unit from AdInfo and hands everything about the ad's content to its
 * AdViewCallback extractor. onAdLoaded starts the extractor on a weak reference to the ad. release
 * runs the base release first, then frees the extractor and clears AdInfo.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/** A network's native ad as its controller and session read it, its data and creative id taken by the network's extractor. */
internal class NativeAdEventListener(
    private val adInfo: AdInfo,
    private val adFormatType: AdFormatType,
    private val adFormat: AdFormat,
    private val extractor: AdViewCallback<Any>,
) : AdDataInfo() {
    override fun getAdNetwork(): AdSdk = adInfo.adSdk

    override fun getAdUnitId(): String? = adInfo.adUnitId

    override fun getCreativeId(webView: WebView?): String? = extractor.getCreativeId()

    /**
     * Only NATIVE_VAST is reported as a VAST creative; every other format type is NORMAL.
     */
    override fun getAdType(): CreativeType = if (adFormatType == AdFormatType.NATIVE_VAST) CreativeType.VAST else CreativeType.NORMAL

    override fun getTrackingTarget(): AdFormatType = adFormatType

    override fun getExtractionParams(): MetaDataExtractor2<*> = extractor

    override fun getAdData(ad: Any?) = extractor.getJsonData()

    override fun onAdLoaded(ad: Any?) {
        adInfo.setAdObject(ad)
        // A null ad is still passed to AdInfo, but no observation starts.
        if (ad != null) extractor.startObserving(WeakReference(ad))
    }

    override fun release() {
        super.release()
        extractor.release()
        adInfo.clear()
    }
}
