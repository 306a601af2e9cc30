/*
 * Adds two detail lookups, which Gson parses from the interstitial config JSON on every call.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

/**
 * The config of Prebid interstitials ("adSdks"."prebid"."interstitial"): besides the sections of every
 * network, how deep an InterstitialAdUnit holds the GAM ad ("gam_ad") and its ad server's event handler ("ev_handler").
 */
class PrebidInterstitialConfig(json: JSONObject?) : AbstractNetworkConfig(json, "interstitial") {
    fun getGamAdDetails(): RefGenericConfigAdNetworksDetails = details("gam_ad")

    fun getEventHandlerDetails(): RefGenericConfigAdNetworksDetails = details("ev_handler")

    /**
     * A missing key is parsed as an empty object, so callers get details with no values rather
     * than null.
     */
    private fun details(key: String): RefGenericConfigAdNetworksDetails =
        gson.fromJson(configJson.optJSONObject(key)?.toString() ?: "{}", RefGenericConfigAdNetworksDetails::class.java)
}
