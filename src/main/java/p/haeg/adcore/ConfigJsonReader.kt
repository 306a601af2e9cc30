/*
 * Reads typed values from the JSON object that the wrapped SdkConfigSource returns, fetching it
 * again on every call while holding this instance's lock. Absent or mistyped keys yield defaults:
 * an empty array or object, 0, an empty string, false, 0.0, or the caller's fallback.
 */
package p.haeg.adcore

import org.json.JSONArray
import org.json.JSONObject

class ConfigJsonReader(val baseJsonConfig: SdkConfigSource) {

    @Synchronized
    fun getJsonObject(): JSONObject {
        return baseJsonConfig.getJsonConfig()
    }

    @Synchronized
    fun getJsonArray(key: String?): JSONArray {
        // A new empty JSONArray is made on each miss, so changes to it do not reach the
        // configuration.
        return getJsonObject().optJSONArray(key) ?: JSONArray()
    }

    @Synchronized
    fun getJsonObject(key: String?): JSONObject {
        return getJsonObject().optJSONObject(key) ?: JSONObject()
    }

    @Synchronized
    fun getLong(key: String?): Long {
        return getJsonObject().optLong(key, 0L)
    }

    @Synchronized
    fun getString(key: String?): String {
        return getJsonObject().optString(key, "")
    }

    @Synchronized
    fun getBoolean(key: String?): Boolean {
        return getJsonObject().optBoolean(key, false)
    }

    @Synchronized
    fun getDouble(key: String?): Double {
        return getJsonObject().optDouble(key, 0.0)
    }

    @Synchronized
    fun getInt(key: String?, defaultValue: Int): Int {
        return getJsonObject().optInt(key, defaultValue)
    }

    @Synchronized
    fun getLong(key: String?, defaultValue: Long): Long {
        return getJsonObject().optLong(key, defaultValue)
    }

    @Synchronized
    fun getString(key: String?, fallback: String): String {
        return getJsonObject().optString(key, fallback)
    }

}
