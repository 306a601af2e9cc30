/*
 * Answers a native AdMob or GAM ad's session questions from its AdInfo. When AdInfo has no
 * creative id, one read from the served JSON is used. onAdLoaded stores the ad and, when
 * reflection ids were given, has NativeJsonData extract from it.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/** An AdMob or GAM native ad as its controller and session read it: its network, ad unit and creative. */
internal class AdMobGamNativeAdapter @JvmOverloads constructor(
    private val adSdk: AdSdk,
    private val adInfo: AdInfo,
    reflectionIds: AdmobGamNativeAdReflectionIds? = null,
) : AdDataInfo() {
    /** The JSON the ad was served with, read along the network's native config under the ad class's id. */
    private val data = reflectionIds?.let { NativeJsonData(adSdk, it.jsonReflectionId) }

    override fun getAdNetwork(): AdSdk = adSdk

    override fun getAdUnitId(): String? = adInfo.adUnitId

    override fun getPlacementId(): String? = adInfo.placementId

    /**
     * A creative id set on AdInfo wins; without reflection ids, data is null and so is the
     * fallback.
     */
    override fun getCreativeId(webView: WebView?): String? = adInfo.creativeId ?: data?.getCreativeId()

    override fun getAdType(): CreativeType = CreativeType.NORMAL

    override fun getTrackingTarget(): AdFormatType = AdFormatType.NATIVE_AD

    override fun getExtractionParams(): MetaDataExtractor2<*>? = data

    override fun onAdLoaded(ad: Any?) {
        adInfo.setAdObject(ad)
        // A null ad is stored, but nothing is extracted from it.
        ad?.let { data?.extract(WeakReference(it)) }
    }

    override fun release() {
        super.release()
        adInfo.clear()
    }
}
