/*
 * Pulls the creative id and the ad markup out of a Chartboost banner by reflection, guided by the
 * paths and keys in ChartboostConfig. extract finds the Chartboost Ad object inside the view, then
 * searches it for a map that holds the configured creative key, and parses that value. If parsing
 * yields no data, it falls back to decoding the markup in the same map. Results are kept in two
 * fields, read through getExtractedData and getCreativeId. Once a creative id is set, later
 * extract calls return at once.
 */
package p.haeg.adcore

import com.chartboost.sdk.ads.Ad
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

internal class ChartboostBannerExtractor(private val config: ChartboostConfig) : MetaDataExtractor2<Any> {

    /**
     * Raw creative string or decoded markup from the last extraction; null until one is found.
     */
    private var extractedData: String? = null
    /**
     * Empty until a crid is parsed. A non-blank value turns extract into a no-op.
     */
    private var creativeId: String = ""

    override fun extract(adView: WeakReference<Any>) {
        if (creativeId.isNotBlank()) return
        // Checked before Ad::class.java is referenced, so a missing Chartboost SDK is logged
        // rather than failing on the class reference.
        if (!ClassUtils.isClassAvailable("com.chartboost.sdk.ads.Ad")) {
            Logger2.logError("Chartboost class [com.chartboost.sdk.ads.Ad] does not exists, can not continue work!", true)
            return
        }

        val extractedChartBoostBanner = ReflectionUtils.find(
            ReflectionId.CHARTBOOST_BANNER_DATA_OBJ,
            Ad::class.java,
            adView.get(),
            config.bannerConfig.md
        )

        if (extractedChartBoostBanner == null) {
            Logger2.logError("Chartboost Banner Ad is null, can not extract important data!", true)
            return
        }

        val creativeIdConfig = config.creativeId
        // The map of the ad's template values that holds the creative data under the config's key.
        val extractedAh = ReflectionUtils.search(extractedChartBoostBanner, creativeIdConfig.md) { it is Map<*, *> && it[creativeIdConfig.key] != null }?.first as? Map<*, *>

        if (extractedAh == null) {
            Logger2.logError("Chartboost Banner Ad Data is null, can not extract important data!", true)
            return
        }

        // A null result means the value was either not a string or valid JSON, whose crid has
        // already been stored. In both cases the adm markup in the map is decoded instead.
        extractedData = extractCreativeId(extractedAh[creativeIdConfig.key])
        if (extractedData == null) {
            extractTag(extractedAh)
        }
    }

    override fun getExtractedData(): String? {
        return extractedData
    }

    fun getCreativeId(): String {
        return creativeId
    }


    /**
     * Returns null when data is not a string or parses as JSON. When it is not JSON, the last
     * group of the configured regex's first match is wrapped in braces and parsed, and the raw
     * string is returned as extracted data. For example, a match group of "crid":"abc" becomes
     * {"crid":"abc"}, so creativeId is "abc".
     */
    fun extractCreativeId(data: Any?): String? {
        if (data !is String) {
            Logger2.logError("Chartboost data is null, can not extract important data!", true)
            return null
        }
        try {
            // optString gives an empty string when crid is absent, which leaves creativeId blank
            // so a later extract call tries again.
            data.let { creativeId = JSONObject(it).optString("crid") }
            return null
        } catch (e: JSONException) {
            Logger2.warn("Chartboost Banner Extracted data is not JSON, will try to extract with regex...", true)
            val matchedValue = Regex(config.creativeId.reg).findAll(data).firstOrNull()?.groups?.last()?.value
            if (matchedValue != null) {
                try {
                    creativeId = JSONObject("{$matchedValue}").optString("crid")
                } catch (e: JSONException) {
                    Logger2.logException(e)
                }
            } else {
                Logger2.logError("Can not extract Chartboost json with regex [${config.creativeId.reg}]", true)
            }
            return data
        }
    }

    /**
     * A missing or non-string adm makes the cast throw. The exception is caught and logged, and
     * extractedData stays as it was.
     */
    fun extractTag(data: Map<*, *>?) {
        if (data != null) {
            try {
                val adm = data["{% adm %}"] as String
                val encoding = data["{% encoding %}"]
                // A non-string encoding is passed on as null, while an absent encoding is passed
                // on as an empty string.
                if (encoding != null) {
                    extractedData = ChartboostDataExtractor.decodeContent(encoding as? String, adm)
                } else {
                    extractedData = ChartboostDataExtractor.decodeContent("", adm)
                }
            } catch (e: Exception) {
                Logger2.logException(e)
            }
        } else {
            Logger2.logError("Can not get Chartboost Banner data map, so can not extract tag", true)
        }
    }
}
