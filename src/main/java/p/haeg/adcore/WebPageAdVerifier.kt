/*
 * Gives only the WebView's current address, or an empty set when the activity holds no WebView or
 * it has no URL yet; this class never sets the creative id.
 */
package p.haeg.adcore

import android.app.Activity

/**
 * Verifies a full-screen ad that its network shows as a web page (ironSource rewarded): the
 * address the screen's WebView has loaded is judged; the creative id is the one its mediation told.
 */
internal class WebPageAdVerifier(params: AdNetworkParams) : FullScreenAdVerifier(params) {
    override fun readAd(activity: Activity, adObject: Any?): Set<String> =
        WebViewUtils.findWebViewInActivity(activity)?.url?.let { ClassUtils.extractUrls(it) }.orEmpty()
}
