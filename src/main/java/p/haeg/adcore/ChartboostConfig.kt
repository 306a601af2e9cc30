/*
 * Extends the generic banner config with the creative-id details that Gson parses from the "crid"
 * object inside the "banner" section.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Chartboost's banner config: the depth of the SDK's ad in the banner view ("obj" of AdFormatConfig's
 * "banner" section) and where its creative data sits under "crid" (the key, the depth, a pattern
 * for data that is not JSON).
 */
class ChartboostConfig(json: JSONObject) : AdFormatConfig(json, "banner") {
    /**
     * A missing "banner" section or "crid" entry is parsed from an empty object, so Gson builds
     * details with no fields set rather than leaving the property null.
     */
    val creativeId: RefStringConfigAdNetworksDetails = Gson().fromJson(
        (json.optJSONObject("banner")?.optJSONObject("crid") ?: JSONObject()).toString(),
        RefStringConfigAdNetworksDetails::class.java,
    )

    val bannerConfig get() = genericConfig
}
