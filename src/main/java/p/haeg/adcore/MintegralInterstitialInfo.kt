/*
 * Reads the campaign JSON at construction and caches it. The creative id then comes from AdInfo or
 * from that cached JSON.
 */
package p.haeg.adcore

import android.webkit.WebView
import org.json.JSONObject

/**
 * The holder of a Mintegral interstitial or rewarded ad: its campaign JSON, found in the ad object along the
 * config's "cid" section, and the creative id read from it under the section's value key.
 */
class MintegralInterstitialInfo(ad: Any?, private val adInfo: AdInfo, private val config: MintegralConfig?) : AdEventListener4() {
    private var json: JSONObject? = null

    init {
        getAdData(ad)
    }

    override fun getAdData(ad: Any?): JSONObject? {
        // Without a config nothing is read. After a JSON is found it is reused, and later ad
        // arguments are ignored; a null result is retried on the next call.
        if (json == null && config != null) {
            val cid = config.creativeIdConfig
            json = getAHJsonObject(ad, cid.me, cid.keys, cid.md)
        }
        return json
    }

    /**
     * An empty string under the value key counts as no creative id and gives null.
     */
    override fun getCreativeId(webView: WebView?): String? =
        adInfo.creativeId ?: config?.creativeIdConfig?.value?.let { json?.optString(it)?.ifEmpty { null } }

    override fun getAdNetwork() = adInfo.adSdk

    override fun getAdType() = CreativeType.UNKNOWN

    override fun getAdUnitId() = adInfo.adUnitId

    override fun getAdIdentifier() = AdFormatType.INTERSTITIAL_AD_JSON
}
