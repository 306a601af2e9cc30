/*
 * Keeps per-process SDK values, each computed at most once: a random session UUID and its string
 * form, the device model name, a WebView user agent, and a flag for whether the stored SDK version
 * differs from this build's.
 */
package p.haeg.adcore

import android.os.Build
import android.webkit.WebView
import com.appharbr.sdk.engine.AppHarbr
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

object SdkSettings {
    lateinit var apiKey: String

    /**
     * The JvmName on each delegated getter keeps it from clashing on the JVM with the public get
     * function of the same name.
     */
    @get:JvmName("sessionUuidValue") private val sessionUuid: UUID by lazy { UUID.randomUUID() }
    @get:JvmName("deviceIdValue") private val deviceId: String by lazy { Build.MODEL }

    // A WebView has to be created on the main thread, so other threads wait for it there
    @get:JvmName("userAgentLazyValue") private val userAgentLazy: String by lazy {
        if (ClassUtils.isOnMainThread()) {
            getUserAgent()
        } else {
            // Kotlin's default lazy is synchronized, so a thread that arrives while this blocks
            // waits for the same value instead of creating a second WebView.
            runBlocking {
                AdScopeProvider.getDefaultScope().async(Dispatchers.Main) {
                    getUserAgent()
                }.await()
            }
        }
    }

    @get:JvmName("sessionIdValue") private val sessionId: String by lazy { sessionUuid.toString() }

    /**
     * Evaluated once, when the object is first initialized, so a version that SdkConfig.decodeData
     * stores later doesn't change it in this process. With nothing stored, the default "0"
     * differs, so the version counts as changed.
     */
    private val versionChanged = checkVersionChanged()

    fun getSessionUuid(): UUID {
        return sessionUuid
    }

    fun getDeviceId(): String {
        return deviceId
    }

    fun getUserAgentLazy(): String {
        return userAgentLazy
    }

    fun getSessionId(): String {
        return sessionId
    }

    fun isVersionChanged(): Boolean {
        return versionChanged
    }

    fun getUserAgent(): String {
        return AppHarbr.getContext()?.let {
            try {
                WebView(it).settings.userAgentString
            } catch (e: Exception) {
                Logger2.logException(e)
                ""
            }
        } ?: ""
    }

    fun checkVersionChanged(): Boolean {
        return PrefsStore.getInstance().getString("sdk_last_version", "0") != "2.14.0"
    }
}
