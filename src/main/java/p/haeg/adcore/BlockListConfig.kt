/*
 * Keeps a block list held as a JSON object, cached in bl_ge.txt with its presence flag and last
 * save time in PrefsStore. Through ConfigService, a download passes decodeData unchanged, must
 * parse in isValidData and is saved; onActive, loadFromFile and markLoaded then run in that order.
 * loadFromFile fills clkDomains and domains from the saved JSON.
 */
package p.haeg.adcore

import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

internal class BlockListConfig :
    ConfigService(
        CacheConfig(
            filename = "bl_ge.txt",
            configEndPoint = RemoteConfigRequest(
                SdkSettings.apiKey,
                AdDataSink(false),
                Any::class.java,
                null,
            ),
            lastCachingTimePrefKey = "bl_last_update",
            existencePrefKey = "ge_bl_exist"
        )
    ), ConfigSource {

    override var rawConfig: JSONObject = JSONObject()

    var domains: JSONObject = JSONObject()
    var clkDomains: JSONObject = JSONObject()

    val loadPending = AtomicBoolean(true)

    override val updateDelay: Long
        get() = RemoteConfig.sdkConfigProvider.getLong(
            "b_delay_time",
            3600000L
        )

    override fun isEnabled(): Boolean = true

    override fun decodeData(rawData: String): String = rawData

    /**
     * True when domains has entries, or when rawConfig and clkDomains both do; a file holding only
     * a non-empty clkDomains counts, since rawConfig then has that key.
     */
    override fun hasData(): Boolean = (rawConfig.length() > 0 && clkDomains.length() > 0) ||
            domains.length() > 0

    @Synchronized
    override fun markLoaded() {
        loadPending.set(false)
    }

    override fun onActive() {
        PrefsStore.getInstance().run {
            putBoolean("client_active", true)
            remove("client_last_key")
        }
    }

    /**
     * Sets to false the existence key that loadFromFile checks, so later loads skip the cached
     * file while it stays false.
     */
    override fun onFetchFailed() {
        PrefsStore.getInstance().run {
            putBoolean("ge_bl_exist", false)
            putBoolean("client_active", false)
            putString("client_last_key", SdkSettings.apiKey)
        }
    }

    /**
     * A missing timestamp reads as 0, so the difference is the whole current time and the check
     * returns false, which makes isFetchRequired ask for a fetch.
     */
    override fun isWithinUpdateDelay(): Boolean {
        val lastUpdate = PrefsStore.getInstance()
            .getLong("bl_last_update", 0L)
        val delay = RemoteConfig.sdkConfigProvider
            .getLong("b_delay_time", 3600000L)
        return System.currentTimeMillis() - lastUpdate < delay
    }

    override fun loadFromFile() {
        val fileExists = PrefsStore.getInstance().getBoolean(
            "ge_bl_exist", false
        )
        if (!fileExists) return

        val fileData = PrefsStore.getInstance().readLocalFile(
            "bl_ge.txt"
        )
        // If the text does not parse as a JSON object, rawConfig is reset and the error logged,
        // while domains and clkDomains keep their earlier values.
        if (fileData.isEmpty()) return

        try {
            rawConfig = JSONObject(fileData)
            clkDomains = rawConfig.getJsonObjectOrEmpty("clkDomains")
            domains = rawConfig.getJsonObjectOrEmpty("domains")
        } catch (e: Exception) {
            rawConfig = JSONObject()
            Logger2.error(e)
        }
    }

    override fun onUpdateFinished() {}


    override fun isValidData(decodedData: String): Boolean {
        return try {
            JSONObject(decodedData)
            true
        } catch (e: JSONException) {
            false
        }
    }

    /**
     * Returns the nested object for key, or an empty one when the key is absent or holds a
     * non-object value; only the latter case is reported and logged.
     */
    @Synchronized
    fun JSONObject.getJsonObjectOrEmpty(key: String): JSONObject {
        try {
            if (has(key)) {
                return getJSONObject(key)
            }
        } catch (e: JSONException) {
            ErrorReporter.report(
                e,
                "saved_exception",
                LogLevel.SDK_EXCEPTION,
                "exception",
                null,
            )
            Logger2.error(e)
        }
        return JSONObject()
    }
}
