/*
 * Holds native-format ad network settings read from a JSON object. loadAll first runs the base
 * loading, then parses "j_data" into jsonData and "l_page" into landingPage with Gson. Other
 * getters read "pct" and "prebid" directly from the JSON on each call. Both lateinit fields throw
 * if read before loadAll or their own load method has run.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import org.json.JSONObject

class NativeAdNetworkConfig(jsonObject: JSONObject?) :
    BaseAdNetworkDetails(jsonObject, "native"), AdAdapterCallback {

    lateinit var jsonData: RefJsonConfigAdNetworksDetails
    lateinit var landingPage: RefStringConfigAdNetworksDetails

    /** The click action type ("pct") whose url a GAM native video ad's ClickThrough gets; 0 when not set. */
    val preferredClickType: Int
        get() = json?.optInt("pct", 0) ?: 0

    /** Where a native ad that an in-app bid won keeps the bid's cache id ("prebid"). */
    override fun getPrebidConfig(): PrebidConfig? = json?.optJSONObject("prebid")?.let { gson.fromJson(it.toString(), PrebidConfig::class.java) }

    override fun loadAll() {
        super.loadAll()
        loadJsonData()
        loadLandingPage()
    }

    fun loadJsonData() {
        val detailsJson = json
        val jDataJson = detailsJson?.optJSONObject("j_data")
        // A missing JSON, a missing "j_data", or a null Gson result all fall back to an empty
        // RefJsonConfigAdNetworksDetails. After this call jsonData is always set.
        jsonData = if (detailsJson != null && jDataJson != null) {
            gson.fromJson(
                jDataJson.toString(),
                RefJsonConfigAdNetworksDetails::class.java
            )
        } else {
            null
        } ?: RefJsonConfigAdNetworksDetails()
    }

    fun loadLandingPage() {
        val detailsJson = json
        val lPageJson = detailsJson?.optJSONObject("l_page")
        // Like loadJsonData, a missing JSON or "l_page" falls back to an empty
        // RefStringConfigAdNetworksDetails.
        landingPage = if (detailsJson != null && lPageJson != null) {
            gson.fromJson(
                lPageJson.toString(),
                RefStringConfigAdNetworksDetails::class.java
            )
        } else {
            null
        } ?: RefStringConfigAdNetworksDetails()
    }
}
