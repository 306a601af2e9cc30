/*
 * Holds a weak reference to the loaded ad and its campaign JSON. onAdLoaded stores the ad and
 * reads the JSON. collectData can be called again until a read succeeds, and release drops both
 * fields.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * A Mintegral native ad's campaign JSON, found in the ad object along the config's "j_data", with
 * its creative id (the JSON's "crid" key) and landing page ("l_page" key).
 */
internal class MintegralNativeMetaDataExtractor(
    private val config: NativeAdNetworkConfig,
    private val mediationSdk: AdSdk?,
    private val adFormat: AdFormat,
    private val refId: ReflectionId,
) : MetaDataExtractor2<Any> {
    private var json: JSONObject? = null
    private var ad: WeakReference<Any>? = null

    fun onAdLoaded(ad: WeakReference<Any>) {
        this.ad = ad
        collectData()
    }

    /** Reads the campaign JSON until one is found. */
    fun collectData() {
        // Stops after the first successful read, so later changes in the ad are not read again.
        if (json != null) return
        val data = config.jsonData
        // When the ad was never loaded or has been collected, null is passed as the root.
        json = FacebookJsonBuilder.extractJson(refId, ad?.get(), data.me, data.keys, data.getActualMd(mediationSdk, adFormat))
    }

    fun getCreativeId(): String? = getPrimaryValue()

    /**
     * A missing or empty value gives null rather than an empty string.
     */
    fun getPrimaryValue(): String? = json?.optString(config.creativeId.key)?.ifEmpty { null }

    fun getSecondaryValue(): String? = json?.optString(config.landingPage.key)?.ifEmpty { null }

    override fun getJsonData(): JSONObject? = json

    override fun getExtractedData(): Any? = json

    fun release() {
        json = null
        ad = null
    }
}
