/*
 * Pulls metadata out of a Pangle ad object by reflection: a JSON payload, a creative id nested
 * inside it, and an optional video URL. startObserving extracts on each call until both the JSON
 * and a non-blank creative id exist, and the getters then serve the cached values. getAdFormat
 * reports an interstitial as VAST when a video URL was found. release clears only the JSON, so the
 * next startObserving extracts again.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONException
import org.json.JSONObject

internal class PangleMetaExtractor(
    private val pangleConfig: BaseAdNetworkDetails,
    private val pangleRefIds: PangleRefIds,
    private val adFormat: AdFormat,
) : AdViewCallback<Any> {

    private var metaJson: JSONObject? = null
    private var videoUrl: String? = null
    private var creativeId: String = ""


    override fun startObserving(adView: WeakReference<Any>) {
        if (adView.get() == null) return
        adView.get()?.run {
            if (creativeId.isBlank() || metaJson == null) extractStaticMetaData(this@run)
            return
        }
    }

    override fun getAdFormat(): AdFormatType? {
        return when (adFormat) {
            // Only interstitials get a format, and every other format returns null.
            AdFormat.INTERSTITIAL -> {
                if (videoUrl != null) AdFormatType.INTERSTITIAL_VAST
                else AdFormatType.INTERSTITIAL_AD_JSON
            }
            else -> null
        }
    }

    private fun extractStaticMetaData(adView: Any) {
        // A WebView is skipped without logging, and all fields keep their current values.
        if (adView is WebView) return
        // Searches the ad object for the field named by the configured data key, using the
        // configured md value. A null result, or text that is not JSON, is logged and leaves
        // metaJson as it was.
        val adJsonString = ObjectLookup.find(
            pangleRefIds.dataClass,
            adView,
            pangleConfig.data.key,
            true,
            0,
            pangleConfig.data.md
        )?.value
        if (adJsonString == null)
            Logger2.logError("Can not extract Pangle Data!", showToUser = true)
        else {
            try {
                metaJson = JSONObject(adJsonString)
            }
            catch (e: JSONException) {
                Logger2.logError("Pangle Extracted data is not JSON!", showToUser = true)
            }

        }
        try {
            // Takes the first object of the data array, reads its creative id field as a string,
            // parses that string as JSON again and reads the id from it. If metaJson, the array or
            // its first object is missing, creativeId becomes "". If the inner string is not valid
            // JSON, the exception leaves creativeId unchanged; an absent field gives an empty
            // string, which counts as not valid.
            creativeId = metaJson?.optJSONArray(pangleConfig.data.key)
                ?.optJSONObject(0)
                ?.optString(pangleConfig.creativeId.key)
                ?.let { JSONObject(it).optString(pangleConfig.creativeId.reg, "") } ?: ""
        } catch (e: JSONException) {
            Logger2.logError("Pangle can not extracted Creative Id!", showToUser = true)
        }
        extractVideoUrl()
    }


    private fun extractVideoUrl() {
        val errorMessage = "Pangle [$adFormat] can not extract VideoUrl, so considering as Regular Ad!"
        try {
            // optString returns "" rather than null for a missing field, so videoUrl is null only
            // when an earlier step is missing. An empty string counts as found, which makes
            // getAdFormat choose INTERSTITIAL_VAST.
            videoUrl = metaJson?.optJSONArray(pangleConfig.data.key)
                ?.optJSONObject(0)
                ?.optJSONObject(pangleConfig.videoUrl.key)
                ?.optString(pangleConfig.videoUrl.reg)

            if (videoUrl == null)
                Logger2.warn(errorMessage, showToUser = true)
        } catch (e: Exception) {
            Logger2.logError(errorMessage, showToUser = true)
            Logger2.logException(e)
        }
    }

    override fun getJsonData() = metaJson

    override fun getCreativeId(): String = creativeId

    override fun release() { metaJson = null }

}
