/*
 * Reads a Prebid ad's data for one network and format. On construction it fetches that format's
 * PrebidConfig from AdNetworkRegistry, and the config's pUuid and pData entries feed the
 * reflective lookups that pull a UUID string, a Bundle value or a network task's response out of
 * the ad objects. parsePrebidData sorts ad markup into VAST, JSON or MRAID by its first characters
 * and stores it. Until it runs, the getters return null and isJson/isVast see UNKNOWN.
 */
package p.haeg.adcore

import android.os.Bundle
import org.json.JSONObject
import org.prebid.mobile.rendering.networking.BaseNetworkTask
import java.lang.ref.WeakReference

abstract class PrebidDataExtractor(val adnetworkParams: AdNetworkParams) :
    MetaDataExtractor2<Any> {

    var config: PrebidConfig? = null
        private set
    private var mraidContent: String? = null
    private var vastContent: String? = null
    private var jsonData: JSONObject? = null
    var creativeId: String = ""
    var creativeType: CreativeType = CreativeType.UNKNOWN
        private set
    var prebidFormat: AdDataType = AdDataType.UNKNOWN
        private set

    init {
        loadConfig()
    }

    fun getPrebidString(prebidData: Any, key: String): String? {
        val recursiveMap = (ObjectLookup.find(
            ReflectionId.PREBID_UUID_STRING,
            prebidData,
            key,
            config?.pUuid?.md
        )?.value as? Map<*, *>)
        // Takes the value of the found map's first entry in its iteration order; a lookup result
        // that isn't a map, or a first value that isn't a String, gives null.
        return recursiveMap?.entries?.map { it.key to it.value }?.first()?.second as? String
    }

    fun getBundleString(prebidData: Any, key: String): String? {
        val data = ReflectionUtils.find(
            ReflectionId.PREBID_UUID_BUNDLE,
            Bundle::class.java,
            prebidData,
            config?.pUuid?.md
        ) as Bundle?
        return data?.getString(key)
    }

    fun getTaskResponse(adView: WeakReference<Any>): String? {
        val task = (ReflectionUtils.find(
            ReflectionId.PREBID_STRING,
            BaseNetworkTask::class.java,
            adView.get(),
            config?.pData?.md
        ) as BaseNetworkTask?)
        return (task?.get() as BaseNetworkTask.GetUrlResult?)?.responseString
    }

    fun loadConfig() {
        // A network format whose config has no Prebid section leaves the config null.
        this.config = (AdNetworkRegistry.getInstance().getAdNetworkConfig(
            adnetworkParams.mediatorExtraData.adSdk,
            adnetworkParams.mediatorExtraData.adFormat
        ) as? AdAdapterCallback)?.getPrebidConfig()
    }

    fun parsePrebidData(content: String?) {
        if (content == null) return
        try {
            // The checks are exact prefixes: "<?xml..." becomes VAST and VIDEO, "{...}" becomes
            // JSON and NORMAL, and anything else, including markup with leading whitespace, is
            // taken as MRAID. Each call sets only its own branch's content field, so content from
            // an earlier call stays readable through the other getters.
            when {
                content.startsWith("<?xml") -> {
                    prebidFormat = AdDataType.VAST
                    vastContent = content
                    creativeType = CreativeType.VIDEO
                }

                content.startsWith("{") -> {
                    prebidFormat = AdDataType.JSON
                    jsonData = JSONObject(content)
                    creativeType = CreativeType.NORMAL
                }

                else -> {
                    mraidContent = content
                    prebidFormat = AdDataType.MRAID
                    creativeType = CreativeType.MRAID
                }
            }
        } catch (e: Exception) {
            // Failures, such as text starting with "{" that isn't a valid JSON object, are logged
            // and not rethrown.
            Logger2.log("Can not define type of prebid!!!! [${e}]", true)
        }
    }

    fun getMraidData(): String? {
        return mraidContent
    }

    fun getVastData(): String? {
        return vastContent
    }

    override fun getJsonData(): JSONObject? {
        return jsonData
    }

    open fun isJson(): Boolean {
        return prebidFormat == AdDataType.JSON
    }

    open fun isVast(): Boolean {
        return prebidFormat == AdDataType.VAST
    }
}
