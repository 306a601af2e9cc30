package p.haeg.adcore

import android.os.Build
import com.appharbr.sdk.engine.AppHarbr
import org.json.JSONObject

/**
 * The data of one report or event: which session and key it belongs to, its level, title and
 * description, and the device it comes from. buildBody() gives the JSON that is posted.
 */
class AdDataSink(val sessionId: String, val adType: Any?) {
    private var includeDeviceInfo = true
    private var messageTitle: String? = null
    private var messageDesc: String? = null
    private var logLevel: LogLevel? = null

    constructor(includeDeviceInfo: Boolean) : this("", null) {
        this.includeDeviceInfo = includeDeviceInfo
    }

    fun setMessageTitle(title: String?) {
        messageTitle = title
    }

    fun setMessageDesc(desc: String?) {
        messageDesc = desc
    }

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun buildBody(): JSONObject = JSONObject().apply {
        put("key", runCatching { SdkSettings.apiKey }.getOrDefault(""))
        put("sid", sessionId.ifEmpty { SdkSettings.getSessionId() })
        put("ts", System.currentTimeMillis())
        put("sdkv", "2.14.0")
        logLevel?.let { put("lvl", it.name) }
        messageTitle?.let { put("title", it) }
        messageDesc?.let { put("desc", it) }
        if (includeDeviceInfo) {
            put("os", "android")
            put("osv", Build.VERSION.SDK_INT)
            put("dev", Build.MODEL)
            put("app", AppHarbr.getContext()?.packageName ?: "")
        }
    }
}
