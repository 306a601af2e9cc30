/*
 * Sends log events to a remote endpoint, gated per level by sample rates taken from remote config.
 * Every public overload funnels into reportEventInternal, which checks the rate, fills the
 * AdDataSink with title, level and an optional description, and queues an async post request. When
 * a cacheKey is given, saveLastEvent archives the value stored under it in PrefsStore. This
 * happens right away if the rate check rejects the event, or after a successful post.
 */
package p.haeg.adcore

import android.text.TextUtils
import org.json.JSONObject
import java.util.Locale

internal object AdEventReporter2 {

    @JvmStatic
    fun reportEvent(level: LogLevel, message: String?) {
        // Overloads without a title use the level name as the title and build a fresh AdDataSink.
        // All public overloads pass a null cacheKey, so nothing is ever archived through them.
        reportEventInternal(null, level, level.name, message, AdDataSink("", null))
    }

    @JvmStatic
    fun reportEvent(level: LogLevel, message: String?, adDataSink: AdDataSink) {
        reportEventInternal(null, level, level.name, message, adDataSink)
    }

    @JvmStatic
    fun reportEvent(level: LogLevel, messageTitle: String, messageDesc: String?) {
        reportEventInternal(null, level, messageTitle, messageDesc, AdDataSink("", null))
    }

    @JvmStatic
    fun reportEvent(level: LogLevel, messageTitle: String, messageDesc: String?, adDataSink: AdDataSink) {
        reportEventInternal(null, level, messageTitle, messageDesc, adDataSink)
    }

    @JvmStatic
    fun reportEventInternal(cacheKey: String?, level: LogLevel, messageTitle: String, messageDesc: String?, adDataSink: AdDataSink) {

        if (!isRateAllowed(level)) {
            saveLastEvent(cacheKey)
            return
        }

        adDataSink.setMessageTitle(messageTitle)
        adDataSink.setLogLevel(level)
        if (!TextUtils.isEmpty(messageDesc))
            adDataSink.setMessageDesc(messageDesc)
        val request = EventPostRequest(adDataSink, ReportResponse::class.java) { response, error, result ->
            handleCallbackResult(cacheKey, response, error, result as ReportResponse?)
        }

        AdRequestManager.getInstance().sendAsync(request)
    }

    @JvmStatic
    fun handleCallbackResult(cacheKey: String?, response: FetchResult, error: String?, result: ReportResponse?) {
        if (response == FetchResult.SUCCESS) {
            if (!TextUtils.isEmpty(cacheKey))
                saveLastEvent(cacheKey)
        }
    }

    @JvmStatic
    fun isRateAllowed(level: LogLevel): Boolean {
        val config: JSONObject = RemoteConfig.sdkConfigProvider.getJsonObject("rates")
        if (config.length() < 1)
            return true

        // The rate is looked up by the lowercased level name, then under "default", then falls
        // back to 1.0. With rates {"error":0.1,"default":0.5}, ERROR gets 0.1 and INFO gets 0.5.
        val rate = config.optDouble(level.name.lowercase(Locale.getDefault()), config.optDouble("default", 1.0))
        return with(ClassUtils) { rate.shouldSample() }
    }


    @JvmStatic
    fun saveLastEvent(cacheKey: String?) {
        if (!TextUtils.isEmpty(cacheKey)) {
            // The old value is copied to key_last and timestamped before the key is removed, so
            // the read must come first.
            PrefsStore.getInstance().putString(cacheKey!! + "_last", PrefsStore.getInstance().getString(cacheKey, ""))
            PrefsStore.getInstance().putLong(cacheKey + "_last_time", System.currentTimeMillis())
            PrefsStore.getInstance().remove(cacheKey)
        }
    }

}
