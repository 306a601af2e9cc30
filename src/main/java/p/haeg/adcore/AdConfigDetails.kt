/*
 * Holds one format section of a network's JSON config for subclasses to parse. The base
 * reloadConfig does nothing, and a subclass must assign tagDetails before anything reads it.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import org.json.JSONObject

/**
 * A format section (key) of a network's config, read for the reflection search reflectionId:
 * subclasses set section and parse their parts in reloadConfig; the "tag" part is common.
 */
open class AdConfigDetails(
    val reflectionId: ReflectionId,
    baseJsonConfig: JSONObject?,
    val key: String,
) {
    val gson = Gson()
    /**
     * Null when the base config is null or has no object under key.
     */
    var section: JSONObject? = baseJsonConfig?.optJSONObject(key)
    lateinit var tagDetails: RefJsonConfigAdNetworksDetails

    open fun reloadConfig() {}
}
