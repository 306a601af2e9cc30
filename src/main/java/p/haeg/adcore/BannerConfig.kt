/*
 * Reads the sub-object at adKey from the network config and turns its "data", "crid" and "wv"
 * children into typed details with Gson. A missing child falls back to a default instance. The
 * constructor selects the section and runs all three parses, so every lateinit field is set once
 * construction ends.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.GsonBuilder
import org.json.JSONObject

class BannerConfig(jsonObject: JSONObject?) : PlayerConfigHolder(jsonObject, "banner") {

    lateinit var data: RefJsonConfigAdNetworksDetails
    lateinit var creativeId: RefJsonConfigAdNetworksDetails
    lateinit var webView: RefGenericConfigAdNetworksDetails

    private val gson = GsonBuilder().create()
    /**
     * Starts as an empty object, so a null jsonObject or one without adKey makes every parse
     * return its default.
     */
    private var json: JSONObject? = JSONObject()

    init {
        if (jsonObject?.has(adKey) == true) {
            json = jsonObject.optJSONObject(adKey)
        }
        parseAll()
    }

    private fun parseCreativeId() {
        creativeId = json?.optJSONObject("crid")
            ?.let { gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java) }
            ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseData() {
        data = json?.optJSONObject("data")
            ?.let { gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java) }
            ?: RefJsonConfigAdNetworksDetails()
    }

    private fun parseAll() {
        parseData()
        parseCreativeId()
        parseWebView()
    }

    private fun parseWebView() {
        webView = json?.optJSONObject("wv")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }
}
