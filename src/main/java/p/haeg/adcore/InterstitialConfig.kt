/*
 * Interstitial settings read from the "interstitial" section, adding a urls object on top of what
 * the base class loads.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialConfig(jsonObject: JSONObject?) : BaseAdNetworkDetails(jsonObject, "interstitial") {

    lateinit var urls: RefGenericConfigAdNetworksDetails

    override fun loadAll() {
        super.loadAll()
        loadUrls()
    }

    /**
     * A missing urls object falls back to a default instance. Reading urls before loadUrls has run
     * throws, because the property is lateinit.
     */
    fun loadUrls() {
        urls = json?.optJSONObject("urls")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }
}
