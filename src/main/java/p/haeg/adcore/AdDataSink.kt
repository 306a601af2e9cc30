package p.haeg.adcore

import android.os.Build
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.adformat.AdFormat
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
    @JvmField
    var sdk: AdSdk? = null
    var adFormat: AdFormat? = null
    var mediationSdk: AdSdk? = null
    var adUnitId: String? = null
    var sdkVersion: String? = null
    var publisherInfo: String? = null
    var html: String? = null
    var tag: String? = null
    /** The ad's JSON content, which the enrichers read as getData(). */
    var content: JSONObject? = null

    fun getData(): JSONObject? = content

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

    fun setSdk(sdk: AdSdk?) {
        this.sdk = sdk
    }

    fun buildBody(): JSONObject = toRequestBody(true, includeDeviceInfo, true)

    /** The posted JSON: the message, then the ad's, the device's and the session's parts as asked. */
    fun toRequestBody(includeAdInfo: Boolean, includeDeviceInfo: Boolean, includeSessionInfo: Boolean): JSONObject = JSONObject().apply {
        put("key", runCatching { SdkSettings.apiKey }.getOrDefault(""))
        put("ts", System.currentTimeMillis())
        put("sdkv", "2.14.0")
        logLevel?.let { put("lvl", it.name) }
        messageTitle?.let { put("title", it) }
        messageDesc?.let { put("desc", it) }
        if (includeAdInfo) {
            sdk?.let { put("sdk", it.id) }
            adFormat?.let { put("adf", it.id) }
            mediationSdk?.let { put("med", it.id) }
            adUnitId?.let { put("uid", it) }
            sdkVersion?.let { put("anv", it) }
            publisherInfo?.let { put("pub", it) }
        }
        if (includeDeviceInfo) {
            put("os", "android")
            put("osv", Build.VERSION.SDK_INT)
            put("dev", Build.MODEL)
            put("app", AppHarbr.getContext()?.packageName ?: "")
        }
        if (includeSessionInfo) put("sid", sessionId.ifEmpty { SdkSettings.getSessionId() })
    }
}
