/*
 * What a session reporter and page inspector read from an ad. Only the view, creative id, network
 * and the two types are required; the rest default to null or no-ops, so an implementation
 * overrides just what its network supplies.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import org.json.JSONObject

/** An ad as its session reporter and page inspector see it: its view, ids, network and content. */
interface AdNetworkDataProvider {
    /** The view the ad is shown in (a banner's container); null for full-screen ads. */
    fun getViewGroup(): ViewGroup?

    /** The creative's id, read from the ad or from its page when a WebView is given. */
    fun getCreativeId(webView: WebView? = null): String?

    fun getAdNetwork(): AdSdk?

    fun getAdType(): CreativeType

    fun getPlacementType(): CreativeType

    fun getPlacementId(): String? = null

    fun getAdUnitId(): String? = null

    fun getMediationSdk(): AdSdk? = null

    fun getAdTag(): String? = null

    fun getWebViewData(webView: WebView?): JSONObject? = null

    /**
     * The lifecycle hooks below do nothing unless an implementation overrides them.
     */
    fun onAdLoaded(ad: Any?) {}

    fun onActivityAttached(activity: Activity?) {}

    fun onSessionStopped() {}

    fun stopTracking() {}

    fun release() {}
}
