/*
 * Holds three pieces for native ads read by reflection. NativeJsonData reads the payload along the
 * network's native config, NativeAdInfo wraps it as the ad's holder, and NativeJsonExtractor uses
 * it to supply report and block data. The Facebook and InMobi classes only fix the network, and
 * the Facebook holder also fixes the uncacheable reflection id.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * A network's native ad as JSON: the payload kept in the ad along the network's native config
 * ("j_data": me, keys, md), and its creative id under the path's value key.
 */
internal class NativeJsonData(private val adSdk: AdSdk, private val reflectionId: ReflectionId) : MetaDataExtractor2<Any> {
    /**
     * Read once, from the registry. A network whose native config is not a NativeAdNetworkConfig
     * gets null here, and then nothing is ever extracted.
     */
    private val path = (AdNetworkRegistry.getInstance().getAdNetworkConfig(adSdk, AdFormat.NATIVE) as? NativeAdNetworkConfig)?.jsonData
    private var json: JSONObject? = null

    override fun extract(ad: WeakReference<Any>) {
        // Each call overwrites json with the new read, even when that read is null.
        val path = path ?: return
        json = FacebookJsonBuilder.extractJson(reflectionId, ad.get(), path.me, path.keys, path.getActualMd(adSdk, AdFormat.NATIVE))
    }

    override fun getExtractedData(): Any? = json

    override fun getJsonData(): JSONObject? = json

    /**
     * Gives null when there is no path, no value key, no JSON, or only an empty string.
     */
    fun getCreativeId(): String? = path?.value?.let { json?.optString(it)?.ifEmpty { null } }
}

/** A network's native ad as its controller and session read it: its network, ad unit and the creative id of its JSON. */
internal open class NativeAdInfo(private val adSdk: AdSdk, private val adInfo: AdInfo, reflectionId: ReflectionId, ad: Any? = null) : AdDataInfo() {
    private val data = NativeJsonData(adSdk, reflectionId)

    init {
        // An ad passed to the constructor is stored and read at once, so its creative id is ready
        // before onAdLoaded.
        ad?.let { adInfo.setAdObject(it); data.extract(WeakReference(it)) }
    }

    override fun getAdNetwork(): AdSdk = adSdk

    override fun getAdUnitId(): String? = adInfo.adUnitId

    /**
     * AdInfo's creative id is preferred, and the JSON's id is the fallback.
     */
    override fun getCreativeId(webView: WebView?): String? = adInfo.creativeId ?: data.getCreativeId()

    override fun getAdType(): CreativeType = CreativeType.NORMAL

    override fun getTrackingTarget(): AdFormatType = AdFormatType.NATIVE_AD

    override fun getExtractionParams(): MetaDataExtractor2<*> = data

    override fun onAdLoaded(ad: Any?) {
        adInfo.setAdObject(ad)
        ad?.let { data.extract(WeakReference(it)) }
    }

    override fun release() {
        super.release()
        adInfo.clear()
    }
}

/** A network's native ad fields for the report and the block rules: the JSON its holder found, else the JSON found in the ad. */
internal open class NativeJsonExtractor(private val adSdk: AdSdk) : AdDataProvider {
    override fun extractData(nativeAd: Any, metaDataExtractor: MetaDataExtractor2<*>?): JSONObject? =
        metaDataExtractor?.getJsonData() ?: extractBlockData(nativeAd)

    /**
     * Builds a throwaway NativeJsonData on each call, so nothing is kept between ads.
     */
    override fun extractBlockData(nativeAd: Any): JSONObject? =
        NativeJsonData(adSdk, ReflectionId.UNCACHEABLE).apply { extract(WeakReference(nativeAd)) }.getJsonData()
}

internal class FacebookNativeAdapter(adInfo: AdInfo) : NativeAdInfo(AdSdk.FACEBOOK, adInfo, ReflectionId.UNCACHEABLE)

internal class FacebookNativeJsonExtractor : NativeJsonExtractor(AdSdk.FACEBOOK)

internal class InMobiNativeJsonExtractor : NativeJsonExtractor(AdSdk.INMOBI)
