/*
 * Builds a VungleAdTracker from the registered format config, or from an empty config named after
 * the lowercased format when none is registered. On readAd it takes the creative id from the
 * activity and the URLs from the JSON that the tracker kept.
 */
package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import org.json.JSONObject

/** Verifies a Vungle full-screen ad: the Advertisement of its placement gives its creative id and the URLs of its markup and video. */
internal class VungleAdLoadResult(params: AdNetworkParams) : FullScreenAdVerifier(params) {
    private val tracker = VungleAdTracker(
        AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.VUNGLE, info.adFormat) as? AdFormatConfig
            ?: AdFormatConfig(null, info.adFormat.name.lowercase()),
        AdSdk.VUNGLE, info.adFormat, ReflectionId.UNCACHEABLE, info.adUnitId,
    )

    override fun readAd(activity: Activity, adObject: Any?): Set<String> {
        // The creative id is read before the extracted data; any extracted value that is not a
        // JSONObject is passed on as null.
        info.creativeId = tracker.getCreativeId(activity)
        return ClassUtils.extractUrlsFromJson(tracker.getExtractedData() as? JSONObject)
    }

    override fun release() {
        super.release()
        tracker.clearAdvertisement()
    }
}
