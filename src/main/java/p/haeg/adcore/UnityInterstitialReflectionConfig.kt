/*
 * Parses the format's "cid" and "tag" objects with Gson into string-lookup details. Each falls
 * back to default details when the JSON, the format section or the key is missing. The base
 * class's generic config is exposed for the URL search.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/** Unity's section of the SDK config for one format: where the ad's URLs lie ("obj"), its cid among them ("cid") and its tag ("tag"). */
class UnityInterstitialReflectionConfig(networkJson: JSONObject?, adFormat: String) : AdFormatConfig(networkJson, adFormat) {
    /**
     * Declared before cidParams and tagParams, whose initializers read it; Kotlin runs property
     * initializers in order, so moving it below them would leave it null there.
     */
    private val section = networkJson?.optJSONObject(adFormat)
    val cidParams = parseString("cid")
    val tagParams = parseString("tag")

    fun getObjectParams(): RefGenericConfigAdNetworksDetails = genericConfig

    private fun parseString(key: String): RefStringConfigAdNetworksDetails = section?.optJSONObject(key)
        ?.let { Gson().fromJson(it.toString(), RefStringConfigAdNetworksDetails::class.java) }
        ?: RefStringConfigAdNetworksDetails()
}
