/*
 * Adds one nested section to the base format config, read once when the object is built.
 */
package p.haeg.adcore

import org.json.JSONObject

/**
 * AppLovin's interstitial or rewarded config (ApplovinInterstitialJsonAdapter's, AppLovinRewardedAdapter's):
 * the format's sections and, under "adapter" (a name chosen where the tree is silent), where AdMob's
 * AppLovin adapter or renderer keeps its ads or listeners by zone: the search depth "md" and the field "key".
 */
class ApplovinInterstitialNetworkAdapter @JvmOverloads constructor(json: JSONObject, section: String = "interstitial") : AdFormatConfig(json, section) {
    /**
     * let, not ?.let, so a missing adapter section still builds a config: md falls back to 5 and
     * key to an empty string.
     */
    val adapterConfig = json.optJSONObject(section)?.optJSONObject("adapter").let { AdapterConfig(it?.optInt("md", 5) ?: 5, it?.optString("key").orEmpty()) }

    /**
     * Depth and field name of the search, as read from JSON.
     */
    class AdapterConfig(val md: Int, val key: String)
}
