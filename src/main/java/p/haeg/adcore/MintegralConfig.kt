/*
 * Extends the shared format config with force-close details, which Gson parses once, at
 * construction, from the section's fc object.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Mintegral's interstitial and rewarded config: the sections of AdFormatConfig (campaign JSON under "cid", its
 * WebView's depths under "wv") and the force-close lookup under "fc" (the key of the unit id in the
 * mediation's extras, the depth of the video listener in the ad's activity).
 */
class MintegralConfig(json: JSONObject, section: String) : AdFormatConfig(json, section) {
    val details: RefStringConfigAdNetworksDetails = Gson().fromJson(
        (json.optJSONObject(section)?.optJSONObject("fc") ?: JSONObject()).toString(),
        RefStringConfigAdNetworksDetails::class.java,
    )

    /** The depths of the ad's WebView search. */
    val handler get() = webViewConfig
}
