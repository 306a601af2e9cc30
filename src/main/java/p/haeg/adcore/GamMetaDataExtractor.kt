/*
 * Extracts a GAM banner's JSON on each extract call and keeps it, then reads the tracker id from
 * it. A new extraction replaces the last one, with null when nothing is found.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/** A GAM banner's data: the JSON found in the banner along the config's "data" path, and the tracker id under its value key. */
class GamMetaDataExtractor(
    private val config: GamManager,
    private val adSdk: AdSdk?,
    private val adFormat: AdFormat,
    @Suppress("UNUSED_PARAMETER") reflectionId: ReflectionId,
) : MetaDataExtractor2<Any> {
    private var data: JSONObject? = null

    fun extractMetaData(ad: WeakReference<Any>) {
        val path = config.dataConfig
        data = getAHJsonObject(ad.get(), path.me, path.keys, path.getActualMd(adSdk, adFormat))
    }

    override fun extract(ad: WeakReference<Any>) = extractMetaData(ad)

    override fun getJsonData(): JSONObject? = data

    /**
     * Null when the config has no value key, nothing was extracted, or the key's string is empty;
     * for example, value "tid" with {"tid":""} gives null.
     */
    fun getTrackerId(): String? = config.dataConfig.value?.let { data?.optString(it) }?.takeIf { it.isNotEmpty() }
}
