package p.haeg.adcore

import org.json.JSONObject

/**
 * AppLovin's interstitial config (ApplovinInterstitialJsonAdapter's): the format's sections and,
 * under "adapter" (a name chosen where the tree is silent), where AdMob's AppLovin adapter keeps its
 * ad listeners by zone: the search depth "md" and the field "key".
 */
class ApplovinInterstitialNetworkAdapter(json: JSONObject) : AdFormatConfig(json, "interstitial") {
    val adapterConfig = json.optJSONObject("interstitial")?.optJSONObject("adapter").let { AdapterConfig(it?.optInt("md", 5) ?: 5, it?.optString("key").orEmpty()) }

    class AdapterConfig(val md: Int, val key: String)
}
