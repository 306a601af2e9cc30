/*
 * Pairs a native ad's serializer with its data holder. getEventListener returns the holder
 * directly when it already is an AdDataInfo, and otherwise wraps a BaseNativeAd in one.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk

/** What the factory gives for a native ad: the serializer of its fields and the holder of its data. */
class AdapterInfo(val adSerializer: AdDataProvider, val adData: Any) {
    fun getDataProvider(): AdDataProvider = adSerializer

    /** The holder as a native controller's event listener; a BaseNativeAd holder is read through its own members. */
    fun getEventListener(): AdDataInfo? = adData as? AdDataInfo ?: (adData as? BaseNativeAd)?.let { holder ->
        object : AdDataInfo() {
            // Each getEventListener call builds a new wrapper, so the ad stored here is not shared
            // between calls; it stays null until onAdLoaded.
            private var ad: Any? = null

            override fun getAdNetwork(): AdSdk = holder.getSdk()

            override fun getAdUnitId(): String = holder.getAdUnitId()

            // The WebView is ignored; the holder gets the stored ad object, which is null before
            // load.
            override fun getCreativeId(webView: WebView?): String = holder.getCreativeId(ad)

            override fun getAdType(): CreativeType = CreativeType.NORMAL

            override fun getAdTag(): String? = holder.getAdTag()

            override fun getTrackingTarget(): AdFormatType = holder.getAdType()

            override fun getExtractionParams(): MetaDataExtractor2<*>? = holder.getAdapter()

            // The ad is stored before the holder hears of the load, so getCreativeId can use it
            // afterwards.
            override fun onAdLoaded(ad: Any?) {
                this.ad = ad
                holder.onAdLoaded(ad)
            }

            // The wrapper's own state is released first, then the holder it wraps.
            override fun release() {
                super.release()
                holder.release()
            }
        }
    }
}
