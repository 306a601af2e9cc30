package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk

/** The factory's FYBER interstitial slot. */
class FyberInterstitialAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = FyberFullScreenAd(params)
}

/** The factory's FYBER rewarded slot. */
class FyberRewardedAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = FyberFullScreenAd(params)
}

/**
 * Verifies a Fyber (DT Exchange) full-screen ad: the URLs its ad object and screen keep are judged,
 * and the JSON found along the config's "cid" path gives its creative id.
 */
internal class FyberFullScreenAd(params: AdNetworkParams) : FullScreenAdVerifier(params) {
    private val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.FYBER, info.adFormat) as? AdFormatConfig
        ?: AdFormatConfig(null, info.adFormat.name.lowercase())

    override fun readAd(activity: Activity, adObject: Any?): Set<String> {
        val cid = config.creativeIdConfig
        val ad = adObject ?: activity
        info.creativeId = info.creativeId ?: getAHJsonObject(ad, cid.me, cid.keys, cid.md)?.optString(cid.value.orEmpty())?.ifEmpty { null }
        val urls = HashSet<String>()
        @Suppress("UNCHECKED_CAST")
        UrlExtractor.extract(ad, config.webViewConfig.getActualMd(AdSdk.FYBER, info.adFormat)) { urls.addAll(it as Set<String>) }
        return urls
    }
}
