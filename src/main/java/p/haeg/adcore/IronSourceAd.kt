/*
 * Gives answers that come from the AdInfo or are fixed values (IRONSOURCE, NORMAL).
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk

/** An ironSource full-screen ad as its session and blocker see it: the ad unit and creative id its AdInfo carries, and the activity that shows it. */
internal class IronSourceAd(ad: Any?, private val adInfo: AdInfo, private val config: AdFormatConfig) : AbstractAdView() {
    init {
        // The ad is held only through a weak reference, so this holder does not keep it alive.
        setViewRef(java.lang.ref.WeakReference(ad))
    }

    override fun getCreativeId(webView: WebView?) = adInfo.creativeId

    override fun getAdNetwork() = AdSdk.IRONSOURCE

    override fun getAdType() = CreativeType.NORMAL

    override fun getAdUnitId() = adInfo.adUnitId
}
