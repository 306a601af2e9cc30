/*
 * When a Pangle full-screen ad shows, points an extractor at the ad object, or at the activity
 * when there is none. It records the creative id it finds and returns the URLs in the extracted
 * JSON for FullScreenAdVerifier to judge. release frees the extractor after the base target.
 */
package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/** Verifies a Pangle full-screen ad: the JSON it was served with gives its creative id and the URLs of its creative. */
internal class EventReceiver(params: AdNetworkParams) : FullScreenAdVerifier(params) {
    /**
     * When no Pangle config of this format is registered, a blank one named by the lowercased
     * format, such as "interstitial", is used.
     */
    private val metaData = PangleMetaExtractor(
        AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.PANGLE, info.adFormat) as? BaseAdNetworkDetails
            ?: BaseAdNetworkDetails(null, info.adFormat.name.lowercase()),
        PangleRefIds(ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA, ReflectionId.UNCACHEABLE),
        info.adFormat,
    )

    override fun readAd(activity: Activity, adObject: Any?): Set<String> {
        metaData.startObserving(WeakReference(adObject ?: activity))
        info.creativeId = metaData.getCreativeId()
        return ClassUtils.extractUrlsFromJson(metaData.getJsonData())
    }

    override fun release() {
        super.release()
        metaData.release()
    }
}
