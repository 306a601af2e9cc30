/*
 * Reads a rewarded interstitial's creative id lazily. The first query walks the ad along the
 * config's tag path and keeps the JSON; later queries reuse it until cloneReport clears it.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * The holder of an AdMob or GAM rewarded interstitial: its creative id, read from the JSON that the
 * ad keeps, found along the config's "tag" path (me, keys, jsonMD; the id under its value key).
 */
class AdmobRewardedJsonSession(
    adObject: Any?,
    private val adInfo: AdInfo?,
    private val config: RewardedInterstitialConfig?,
    @Suppress("UNUSED_PARAMETER") reflectionId: ReflectionId,
) : AbstractAdView() {
    /**
     * Held only weakly, so this session does not keep the ad object alive by itself.
     */
    private val adRef = WeakReference(adObject)
    private var adJson: JSONObject? = null

    /**
     * A null result is stored too, but the elvis test then sees null again, so the next call
     * repeats the walk.
     */
    private fun readJson(): JSONObject? = adJson ?: config?.tagDetails?.let { tag ->
        getAHJsonObject(adRef.get(), tag.me, tag.keys, tag.jsonMD)
    }.also { adJson = it }

    /**
     * Null when there is no config, no value key or no JSON, or when the value is empty.
     */
    override fun getCreativeId(webView: WebView?): String? =
        config?.tagDetails?.value?.let { key -> readJson()?.optString(key)?.takeIf { it.isNotEmpty() } }

    override fun getAdNetwork(): AdSdk? = adInfo?.adSdk

    override fun getMediationSdk(): AdSdk? = adInfo?.getMediationSdk()

    override fun getAdType(): CreativeType = CreativeType.NORMAL

    override fun getAdUnitId(): String? = adInfo?.adUnitId

    /**
     * Shares the kept JSON with getCreativeId, so both read the same walk.
     */
    override fun getWebViewData(webView: WebView?): JSONObject? = readJson()

    /** The ad's JSON is read again, along the config that was reread (a new ad's report). */
    fun cloneReport() {
        adJson = null
    }
}
