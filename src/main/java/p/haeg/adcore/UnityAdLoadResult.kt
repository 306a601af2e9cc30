/*
 * readAd first reads the cid from the activity so the creative id can be set. It then gathers
 * every URL that reflection finds within the configured depth of the activity and returns them.
 * release clears the kept cid data before the next ad.
 */
package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/** Verifies a Unity interstitial: the URLs kept on its screen are judged, and the cid among them gives its creative id. */
internal class UnityAdLoadResult(params: AdNetworkParams) : FullScreenAdVerifier(params) {
    private val cidReader = UnityInterstitialAdapter2(AdSdk.UNITY)

    override fun readAd(activity: Activity, adObject: Any?): Set<String> {
        cidReader.extract(WeakReference(activity))
        info.creativeId = cidReader.getCreativeId()
        val urls = HashSet<String>()
        // The depth comes from the config for AdSdk.UNITY and this ad's format; UrlExtractor calls
        // back before extract returns, so urls is full when returned.
        @Suppress("UNCHECKED_CAST")
        UrlExtractor.extract(activity, cidReader.interstitialHelper.getObjectParams().getActualMd(AdSdk.UNITY, info.adFormat)) { urls.addAll(it as Set<String>) }
        return urls
    }

    override fun release() {
        super.release()
        cidReader.clearCreativeData()
    }
}
