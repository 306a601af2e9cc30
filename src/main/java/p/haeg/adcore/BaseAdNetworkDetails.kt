/*
 * Reads three optional sub-objects, data, crid and v_url, from the JSON section stored under key.
 * Gson turns each one into a RefStringConfigAdNetworksDetails, and a default instance is used when
 * the section or the sub-object is missing.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class BaseAdNetworkDetails(
    jsonObject: JSONObject?,
    key: String
) : PlayerConfigHolder(jsonObject, key) {

    /**
     * gson and json are declared above init because initializers run in declaration order, and
     * loadAll needs both already set.
     */
    val gson: Gson = GsonBuilder().create()

    lateinit var data: RefStringConfigAdNetworksDetails
    lateinit var creativeId: RefStringConfigAdNetworksDetails
    lateinit var videoUrl: RefStringConfigAdNetworksDetails
    /**
     * Starts as an empty object, so a missing key gives defaults for all three fields;
     * optJSONObject can also set it to null, which the ?. calls treat the same way.
     */
    var json: JSONObject? = JSONObject()
        private set

    init {
        if (jsonObject != null && jsonObject.has(key)) {
            json = jsonObject.optJSONObject(key)
        }
        // loadAll is open, so an override runs before the subclass's own initializers, and it must
        // still assign every lateinit field or later reads throw.
        loadAll()
    }

    private fun loadData() {
        this.data =
            json?.optJSONObject("data")?.let {
                gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
            }
                ?: RefStringConfigAdNetworksDetails()
    }

    private fun loadCreativeId() {
        this.creativeId =
            json?.optJSONObject("crid")?.let {
                gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
            }
                ?: RefStringConfigAdNetworksDetails()
    }

    open fun loadAll() {
        loadData()
        loadCreativeId()
        loadVideoUrl()
    }

    private fun loadVideoUrl() {
        this.videoUrl =
            json?.optJSONObject("v_url")?.let {
                gson.fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java)
            }
                ?: RefStringConfigAdNetworksDetails()
    }
}
