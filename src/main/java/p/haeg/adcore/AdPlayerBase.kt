package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk

/**
 * The "ad" of a banner adapter: one network's banner as the session reporter and the blocker see
 * it (AdNetworkDataProvider). Its view is the container the player names (getAdViewGroup), its
 * creative id the observer data the player reads from the ad.
 */
abstract class AdPlayerBase : AbstractAdView() {

    abstract fun getAdSdk(): AdSdk?

    abstract fun getAdViewGroup(): ViewGroup?

    abstract fun getObserverData(bannerView: Any?): String?

    abstract fun getMetaDataExtractor(): MetaDataExtractor2<*>?

    abstract fun getAnalytics(): AdAnalytics

    open fun getAdId(): String? = null

    open fun getMarkup(): String? = null

    open fun getRequestId(): String? = null

    open fun refreshConfig() {}

    open fun attachActivity(activity: Activity?) {}

    open fun onAdDismissed() {}

    override fun getAdNetwork(): AdSdk? = getAdSdk()

    override fun getViewGroup(): ViewGroup? = getAdViewGroup()

    override fun getCreativeId(webView: WebView?): String? = getObserverData(getAdViewGroup())

    override fun getAdType(): CreativeType = CreativeType.UNKNOWN

    override fun onActivityAttached(activity: Activity?) {
        super.onActivityAttached(activity)
        attachActivity(activity)
    }
}
