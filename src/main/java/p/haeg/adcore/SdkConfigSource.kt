/*
 * getJsonConfig defaults to the json property, and the readiness hooks default to always ready
 * with nothing to clear.
 */
package p.haeg.adcore

import org.json.JSONObject

/** A config whose JSON ConfigJsonReader reads. */
interface SdkConfigSource {
    val json: JSONObject

    fun getJsonConfig(): JSONObject = json

    fun clearReady() {}

    fun isReady(): Boolean = true
}
