/*
 * Holds the SDK-wide remote config as one JSON object and answers feature and per-SDK questions
 * from it. The CacheConfig passed up names the cache file and two preference keys, and
 * loadFromFile and isWithinUpdateDelay read those same keys here, so the strings must stay in
 * step. decodeData unwraps the URL-encoded "json" field of a response, and isValidData accepts
 * only text that parses as a JSON object. Each getter digs into sdkConfigJson and falls back to a
 * fixed default when a level is missing, while the ready flag is shared state flipped by
 * clearReady and markLoaded.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import org.json.JSONException
import org.json.JSONObject
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicBoolean

internal class SdkConfig :
    ConfigService(
        CacheConfig(
            "sdk_c.json",
            JsonConfigLoader(AdDataSink(false), Any::class.java, null),
            "sdk_c_last_update",
            "ge_sdk_c_exist"
        )
    ),
    SdkConfigSource {

    private var sdkConfigJson: JSONObject = JSONObject()
    /**
     * Starts ready; clearReady() drops it until markLoaded() sets it again.
     */
    private val ready = AtomicBoolean(true)

    override fun clearReady() {
        ready.set(false)
    }

    override val json: JSONObject get() = sdkConfigJson

    override fun hasData(): Boolean = sdkConfigJson.length() > 12

    /**
     * With the default delay of 259200000 ms (72 hours), an update stored 24 hours ago is still
     * within the delay. A missing timestamp reads as 0, so the difference is the whole current
     * epoch time and the check returns false.
     */
    override fun isWithinUpdateDelay(): Boolean {
        val currentTime = System.currentTimeMillis()
        val lastUpdate = PrefsStore.getInstance().getLong("sdk_c_last_update", 0L)
        val updateDelay = RemoteConfig.sdkConfigProvider.getLong("delay_time", 259200000L)
        return (currentTime - lastUpdate) < updateDelay
    }

    override fun loadFromFile() {
        val prefs = PrefsStore.getInstance()
        val exists = prefs.getBoolean("ge_sdk_c_exist", false)
        // Without the exist flag the current sdkConfigJson is kept, and an empty file also leaves
        // it unchanged.
        if (!exists) return

        val rawData = prefs.readLocalFile("sdk_c.json")
        if (rawData.isNotEmpty()) {
            try {
                sdkConfigJson = JSONObject(rawData)
            } catch (e: JSONException) {
                // A corrupt cached file is dropped so that it gets fetched again
                prefs.remove("ge_sdk_c_exist")
                // With the timestamp gone, isWithinUpdateDelay reads 0 and returns false.
                prefs.remove("sdk_c_last_update")
                sdkConfigJson = JSONObject()
                Logger2.logException(e)
            }
        }
    }

    fun isAnalyticsEnabled(): Boolean {
        return try {
            // Reads f.ana.e: a missing "f" or "ana" object, or a missing "e", gives false. The FCS
            // and APS checks below follow the same path with "fcs" and "aps".
            sdkConfigJson.optJSONObject("f")?.optJSONObject("ana")
                ?.optBoolean("e", false) ?: false
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }
    }

    fun isFcsEnabled(): Boolean {
        return try {
            sdkConfigJson.optJSONObject("f")?.optJSONObject("fcs")
                ?.optBoolean("e", false) ?: false
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }
    }

    fun isApsEnabled(): Boolean {
        return try {
            sdkConfigJson.optJSONObject("f")?.optJSONObject("aps")
                ?.optBoolean("e", false) ?: false
        } catch (e: JSONException) {
            Logger2.logException(e)
            false
        }
    }

    fun getAnalyticsLimit(): Int {
        return try {
            sdkConfigJson.optJSONObject("f")?.optJSONObject("ana")
                ?.optInt("mna", 1000)
                ?: 1000
        } catch (e: JSONException) {
            Logger2.logException(e)
            1000
        }
    }

    fun getFcsTimeout(): Long {
        return try {
            sdkConfigJson.optJSONObject("f")?.optJSONObject("fcs")
                ?.optLong("mt", 15L)
                ?: 15L
        } catch (e: JSONException) {
            Logger2.logException(e)
            15L
        }
    }

    fun getAdSdkJson(adSdk: AdSdk): JSONObject? {
        return try {
            // has() checks only that the key is present: an "adSdks" value that isn't an object
            // makes getJSONObject throw, which is logged and gives null. A missing entry under the
            // SDK's lower-case name gives null without a log.
            sdkConfigJson.takeIf { it.has("adSdks") }?.getJSONObject("adSdks")
                ?.optJSONObject(adSdk.lowerCaseName)
        } catch (e: JSONException) {
            Logger2.logException(e)
            null
        }
    }

    fun getMediationJson(adSdk: AdSdk): JSONObject? {
        return try {
            sdkConfigJson.takeIf { it.has("mediations") }?.getJSONObject("mediations")
                ?.optJSONObject(adSdk.lowerCaseName)
        } catch (e: JSONException) {
            Logger2.logException(e)
            null
        }
    }

    override fun isValidData(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    override fun isReady(): Boolean = ready.get()

    override fun decodeData(rawData: String): String {
        // The config arrives URL-encoded under the "json" key
        val encodedJson = JSONObject(rawData).optString("json", "")
        // A response with no "json" string, or an empty one, is rejected here; text that isn't
        // JSON at all has already thrown from the JSONObject constructor.
        if (encodedJson.isEmpty())
            throw Exception("Can not decode SDKConfig, something is wrong with config [${rawData}] or with key [json]")

        // URLDecoder turns "%7B%22a%22%3A1%7D" into {"a":1} and any "+" into a space. Storing the
        // version string here is what makes SdkSettings.checkVersionChanged return false on later
        // starts.
        return URLDecoder.decode(encodedJson, "utf-8")
            .also { PrefsStore.getInstance().putString("sdk_last_version", "2.14.0") }
    }

    override fun onFetchFailed() {}
    override fun markLoaded() {
        ready.set(true)
    }
    override fun onActive() {}
    override fun getRetryDelay(): Long = 0L
}
