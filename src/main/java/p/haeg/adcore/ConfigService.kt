package p.haeg.adcore

import com.appharbr.sdk.engine.AppHarbr
import java.io.UnsupportedEncodingException
import org.json.JSONException
import p.haeg.adcore.ClassUtils.isProcessInForeground

/**
 * A config that is downloaded from ConfigService.serviceParams.configEndPoint, saved to
 * ConfigService.serviceParams.filename and tracked in the prefs under
 * ConfigService.serviceParams.existencePrefKey and ConfigService.serviceParams.lastCachingTimePrefKey.
 */
internal abstract class ConfigService(val serviceParams: CacheConfig) :
    ConfigLifecycle {

    /** Per-config decryption / raw-decode. */
    @Throws(UnsupportedEncodingException::class, JSONException::class)
    abstract fun decodeData(rawData: String): String

    /** Per-config JSON/schema sanity-check of the decoded payload. */
    abstract fun isValidData(decodedData: String): Boolean

    /** Does this config already have data in memory? */
    abstract fun hasData(): Boolean

    /** Mark this config as fully loaded. */
    abstract fun markLoaded()

    /** Called once the download + save has succeeded, before loadFromFile. */
    abstract fun onActive()

    /** Called when fetching or loading the config fails. */
    abstract fun onFetchFailed()

    /** True if the last update is still within the update delay. */
    abstract fun isWithinUpdateDelay(): Boolean

    /** Parse the saved file back into memory. */
    abstract fun loadFromFile()

    override fun onInit() {}

    override suspend fun refresh() = fetchSuspend(this)

    /**
     * Decodes & validates the raw download, saves the file, and triggers onActive().
     */
    fun processRawData(rawData: String) {
        // An empty download leaves the saved file and its prefs untouched.
        if (rawData.isEmpty()) return
        try {
            val decoded = decodeData(rawData)
            // The file is saved and onActive runs only when decoding gives non-empty text that
            // passes isValidData; otherwise nothing changes.
            if (decoded.isNotEmpty() && isValidData(decoded)) {
                PrefsStore.getInstance().markFileDownloaded(
                    serviceParams.filename,
                    decoded,
                    serviceParams.existencePrefKey,
                    serviceParams.lastCachingTimePrefKey
                )
                onActive()
            }
        } catch (e: JSONException) {
            Logger2.error(e)
        } catch (e: UnsupportedEncodingException) {
            PrefsStore.getInstance().remove(serviceParams.existencePrefKey)
            PrefsStore.getInstance().remove(serviceParams.lastCachingTimePrefKey)
            Logger2.error(e)
        }
    }

    @Throws(Exception::class)
    fun throwDownloadError(errorMessage: String? = ""): Nothing {
        // Only these three subclasses get a named message; others report as OtherConfig.
        val configName = when (this) {
            is SdkConfig -> "SDKConfig"
            is WrapperScriptLoader -> "WrapperJSConfig"
            is BlockListConfig -> "BlockListConfig"
            else -> "OtherConfig"
        }
        throw Exception("Was not able to download $configName correctly. $errorMessage")
    }

    /** Whether the saved-file flag of this config is set */
    fun isSavedFlagSet(): Boolean =
        PrefsStore.getInstance()
            .getBoolean(serviceParams.existencePrefKey, false)

    /** updated if nothing is saved yet, the SDK version changed OR the update delay passed */
    fun isFetchRequired(): Boolean {
        val activity = AppHarbr.getContext()
        // In the background no fetch is ever required, and sdkStarted is set to false as a side
        // effect.
        return if (activity.isProcessInForeground(activity?.packageName)) {
            SdkState.getSdkStarted().set(true)
            // Any one of these triggers a fetch: no saved file, an SDK version change, or an
            // expired update delay.
            !isSavedFlagSet()
                    || SdkSettings.checkVersionChanged()
                    || !isWithinUpdateDelay()
        } else {
            SdkState.getSdkStarted().set(false)
            false
        }
    }

    /**
     * Attempts to load this config from its local file/disk;
     * if an error occurs, invokes `onFetchFailed()`.
     *
     * @throws Exception if not able to load the config from file
     */
    fun loadConfigOrFail() {
        try {
            loadFromFile()
        } catch (e: Exception) {
            Logger2.warn("was not able to load config [" + this::class.java.simpleName + "] from file, can not continue working", true)
            onFetchFailed()
            // The original exception is rethrown after onFetchFailed, so callers still see the
            // failure.
            throw e
        }
    }

    /**
     * Decode + validate a raw download, save it to disk, then read into memory.
     */
    fun updateFromRaw(rawData: String) {
        // The order matters: the file must be written before loadFromFile reads it, and markLoaded
        // runs last.
        processRawData(rawData)
        loadFromFile()
        markLoaded()
    }

    fun handleResult(result: FetchResult, payloadText: String?, e: Any?) {
        when (result) {
            // A success with a null payload is treated as a download error.
            FetchResult.SUCCESS -> payloadText?.let { updateFromRaw(it) } ?: throwDownloadError()
            FetchResult.FAILURE -> throwDownloadError(payloadText)
            FetchResult.FAILURE_AND_STOP -> throw FatalSdkException("There was some fatal problem, while downloading ${this::class.java.simpleName}, so stopping SDK")
        }
    }

    private suspend fun fetchSuspend(config: ConfigService) {
        if (config.isFetchRequired()) {
            try {
                ConfigFetcher.fetch(config.serviceParams.configEndPoint) { result, payloadText, e ->
                    config.handleResult(result, payloadText, e)
                }
            } catch (fatalError: FatalSdkException) {
                config.onFetchFailed()
                throw fatalError
            } catch (e: Exception) {
                // A failed fetch is fatal only when no earlier file was saved; otherwise the
                // cached file is loaded instead.
                if (!config.isSavedFlagSet()) {
                    config.onFetchFailed()
                    throw e
                }
                config.loadConfigOrFail()
            }
        } else {
            // Without a due fetch, the file is read only if memory is still empty, so repeated
            // refreshes skip the disk.
            if (!config.hasData()) {
                config.loadConfigOrFail()
            }
        }
    }
}
