/*
 * Pulls a Pangle banner's data json and creative id out of the ad object by reflection, using the
 * paths in the banner config, and decides whether the banner is video. startObserving fills the
 * json, writes the creative id into it, and then derives the video flag from a field inside that
 * json. getAdFormat depends on that flag, so it is only meaningful after observation. release
 * drops only the json; the creative id and video flag stay.
 */
package p.haeg.adcore

import android.webkit.WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

class PangleBannerAd(
    val pangleConfig: BannerConfig
) : AdViewCallback<Any> {

    private var json: JSONObject? = null
    var isVideo = false
    private var creativeId: String = ""

    override fun startObserving(adView: WeakReference<Any>) {
        if (adView.get() == null) return
        val adResponseObjectBanner = adView.get() ?: return
        // Stops repeat extraction only once both a non-blank creative id and a json exist; if
        // either is missing, both are fetched again.
        if (creativeId.isNotBlank() && json != null) return
        // A WebView is skipped and leaves all state unchanged.
        if (adResponseObjectBanner is WebView) return
        json = FacebookJsonBuilder.extractJson(
            ReflectionId.PANGLE_JSON_BANNER_DATA,
            adResponseObjectBanner,
            pangleConfig.data.me,
            pangleConfig.data.keys,
            pangleConfig.data.md
        )
        val creativeData = FacebookJsonBuilder.extractJson(
            ReflectionId.PANGLE_JSON_BANNER_CREATIVE_ID, adResponseObjectBanner,
            pangleConfig.creativeId.me,
            pangleConfig.creativeId.keys,
            pangleConfig.creativeId.md
        )
        creativeId = creativeData?.optString(pangleConfig.creativeId.value, "") ?: ""
        json?.put("creative_id", creativeId)
        resolveVideoFlag()
    }

    override fun getAdFormat(): AdFormatType {
        return if (isVideo) AdFormatType.UNIFIED_NATIVE_AD_WITH_VIDEO else AdFormatType.NATIVE_BANNER_AD
    }

    private fun resolveVideoFlag() {
        val canDetermineType =
            ClassUtils.isClassAvailable("com.bytedance.sdk.openadsdk.TTAdConstant")
        if (!canDetermineType) {
            Logger2.warn(
                "Pangle Class[com.bytedance.sdk.openadsdk.TTAdConstant] is missing can not determine type of Banner Ad!",
                true
            )
            return
        }
        // The data value holds "<object key>:<type key>" into the extracted json
        val parts = pangleConfig.data.value?.split(":") ?: return
        val exposureType =
            json?.optJSONObject(parts[0])
                ?.optInt(parts[1], -1)
        // A missing object or key gives -1 or null, so isVideo becomes false; only the three
        // listed codes mark the banner as video.
        isVideo = exposureType == 5 || exposureType == 15 || exposureType == 50
    }

    override fun getJsonData(): JSONObject? = json

    override fun getCreativeId(): String = creativeId

    override fun release() {
        json = null
    }
}
