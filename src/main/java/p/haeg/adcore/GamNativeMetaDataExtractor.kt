/*
 * Keeps a weak reference to a GAM native ad and the JSON found in it along the native config's
 * path, with the config read fresh from the registry on each use. onAdLoaded stores the ad and
 * extracts, getCreativeId extracts late when nothing was found yet, and release drops both.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.nativead.NativeCustomFormatAd
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * A GAM native ad's data: the JSON found in the ad along the GAM native config's "j_data" path, its
 * creative id under that path's value key, and whether the ad's media hold a video.
 */
class GamNativeMetaDataExtractor(
    private val adSdk: AdSdk?,
    private val adFormat: AdFormat,
    @Suppress("UNUSED_PARAMETER") reflectionIds: AdmobGamNativeAdReflectionIds,
) : MetaDataExtractor2<Any> {
    private var adRef: WeakReference<Any>? = null
    private var data: JSONObject? = null

    private fun config() = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.NATIVE) as? NativeAdNetworkConfig

    fun onAdLoaded(ad: WeakReference<Any>) {
        adRef = ad
        collectData()
    }

    fun collectData() {
        // When the native config is missing or not a NativeAdNetworkConfig, this returns and
        // leaves the data as it was.
        val path = config()?.jsonData ?: return
        data = getAHJsonObject(adRef?.get(), path.me, path.keys, path.getActualMd(adSdk, adFormat))
    }

    override fun getExtractedData(): Any? = data

    fun getCreativeId(ad: Any?): String {
        // An ad stored earlier is kept over the one passed here; the passed ad only fills an empty
        // reference.
        if (data == null) ad?.let { adRef = adRef ?: WeakReference(it); collectData() }
        // Gives "" rather than null when no id is found.
        return config()?.jsonData?.value?.let { data?.optString(it) }.orEmpty()
    }

    /**
     * False for anything that is not a live NativeCustomFormatAd, and for one with no media
     * content.
     */
    fun hasVideo(): Boolean = (adRef?.get() as? NativeCustomFormatAd)?.mediaContent?.hasVideoContent() == true

    fun release() {
        adRef = null
        data = null
    }
}
