/*
 * Reads a creative id from an ad object. extract() gets a JSON view of the weakly held ad through
 * getAHJsonObject and the creative-id config, walks info and then metadata, and keeps
 * raw_ad_creative_id for getCreativeId().
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

class AdCreativeIdExtractor(
    private val adFormat: AdFormat,
    private val config: AdFormatConfig,
    private val cidReflectionId: ReflectionId,
) : MetaDataExtractor2<Any> {

    /**
     * Stays null until a metadata object is found; an extract that finds nothing keeps the earlier
     * value.
     */
    private var creativeId: String? = null

    override fun extract(adView: WeakReference<Any>) {
        val cidConfig = config.creativeIdConfig
        getAHJsonObject(
            adView.get(),
            cidConfig.me,
            cidConfig.keys,
            cidConfig.getActualMd(AdSdk.ADCOLONY, adFormat),
        )?.optJSONObject("info")?.optJSONObject("metadata")?.let {
            // optString gives an empty string, not null, when metadata lacks the key.
            creativeId = it.optString("raw_ad_creative_id")
        }
    }

    override fun getMediationObject(): Any? {
        return null
    }

    fun getCreativeId(): String? {
        return creativeId
    }
}
