/*
 * Caches a wrapper script fetched through ConfigService and injects remote wrapper settings into
 * it. The script is read from the local wrapper.js at init, or by loadFromFile when the existence
 * pref is set. applyScript then replaces its config placeholder with JSON built from the remote
 * w_s section. A new fetch is skipped while the last update is newer than the configured delay.
 */
package p.haeg.adcore

import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

internal class WrapperScriptLoader : ConfigService(
    CacheConfig(
        filename = "wrapper.js",
        configEndPoint = SdkScriptRequest(AdDataSink(false), Any::class.java, null),
        lastCachingTimePrefKey = "sdk_w_last_update",
        existencePrefKey = "ge_sdk_w_exist"
    )
) {
    /**
     * Atomic, so a disable call on one thread is seen by isEnabled on another.
     */
    private val enabled = AtomicBoolean(true)
    private var scriptText: String? = null

    override fun isEnabled(): Boolean = enabled.get()

    override fun isWithinUpdateDelay(): Boolean {
        val prefs = PrefsStore.getInstance()
        val lastFetch = prefs.getLong("sdk_w_last_update", 0)
        val delay = RemoteConfig.sdkConfigProvider
            .getJsonObject("w_s")
            .optLong("w_delay_time", 259200000L)
        // With the default delay of 259200000 ms (72 hours), a fetch stored 10 hours ago still
        // counts as within the delay.
        return System.currentTimeMillis() - lastFetch < delay
    }

    override fun hasData(): Boolean = !scriptText.isNullOrEmpty()

    override fun decodeData(rawData: String): String = rawData

    override fun isValidData(decodedData: String): Boolean = true

    override fun onFetchFailed() {}

    override fun onActive() {}

    override fun loadFromFile() {
        val prefs = PrefsStore.getInstance()
        if (!prefs.getBoolean("ge_sdk_w_exist", false)) return
        applyScript(prefs.readLocalFile("wrapper.js"))
    }

    override fun getRetryDelay() : Long{return 0}

    override fun markLoaded() {}

    override fun disable() { enabled.set(false) }

    fun getWrapperScript(): String? = scriptText

    private fun applyScript(raw: String?) {
        // Null or empty input leaves any previous scriptText unchanged.
        if (raw.isNullOrEmpty()) return
        val config = RemoteConfig
        val wrapperConf = config.sdkConfigProvider
            .getJsonObject("w_s")
            .optJSONObject("c")
            ?: JSONObject()
        // debug is always forced off, and autoMute is true only when the publisher is muted and
        // isApsEnabled returns true; both override whatever the remote c object held.
        wrapperConf.put("debug", false)
        wrapperConf.put(
            "autoMute",
            (SdkState.getSdkConfiguration()?.isPublisherMuted ?: false)
                    && config.sdkConfig.isApsEnabled()
        )
        // only the first placeholder is replaced, case-insensitively
        scriptText = raw.replaceFirst("#{cfg}", wrapperConf.toString(), ignoreCase = true)
    }

    override fun onInit() {
        val prefs = PrefsStore.getInstance()
        applyScript(prefs.readLocalFile("wrapper.js"))
    }
}
