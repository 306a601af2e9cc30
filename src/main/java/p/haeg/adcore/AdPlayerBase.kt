/*
 * Gives banner players a base whose open getters default to null or do nothing, so a subclass
 * overrides only what its network exposes. The AbstractAdView overrides at the end route the
 * reporter's queries to those getters.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk

/**
 * The "ad" of a banner adapter: one network's banner as the session reporter and the blocker see
 * it (AdNetworkDataProvider). Its view is the container the player names (getAdViewGroup or
 * getAdView), its creative id the one the player reads from that view (getCreativeId(Any?), or the
 * observer data).
 */
abstract class AdPlayerBase : AbstractAdView() {

    open fun getAdSdk(): AdSdk? = null

    open fun getAdView(): ViewGroup? = null

    /**
     * Defaults to getAdView, so a subclass that overrides only getAdView also answers
     * getViewGroup.
     */
    open fun getAdViewGroup(): ViewGroup? = getAdView()

    open fun getObserverData(bannerView: Any?): String? = null

    /**
     * Falls back to the observer data of the same object, so a player that implements only
     * getObserverData still yields a creative id.
     */
    open fun getCreativeId(ad: Any?): String? = getObserverData(ad)

    open fun getMediationAdUnitId(): String? = null

    open fun getExtraInfo(): String? = null

    open fun setActivity(activity: Activity?) {}

    open fun refresh() {}

    open fun stop() {}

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

    /**
     * The WebView passed in is ignored and the id is read for the container instead, so the answer
     * depends on getAdViewGroup; a null container is passed on as null.
     */
    override fun getCreativeId(webView: WebView?): String? = getCreativeId(getAdViewGroup() as Any?)

    override fun getAdType(): CreativeType = CreativeType.UNKNOWN

    /**
     * The base class handles the activity first, then the subclass hook attachActivity gets it.
     */
    override fun onActivityAttached(activity: Activity?) {
        super.onActivityAttached(activity)
        attachActivity(activity)
    }
}
