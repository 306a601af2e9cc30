/*
 * Fixes the banner's view reference once, when it is built; every other answer comes straight from
 * AdInfo or is constant.
 */
package p.haeg.adcore

import android.view.ViewGroup
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference

/** A Vungle banner as its blocker and session reporter see it: the banner's view (found along the config's "view" depth when the ad object is not one), creative id and unit id. */
internal class BannerAdapter(banner: Any?, private val adInfo: AdInfo, config: AdNetworkBannerConfig?) : AbstractAdView() {
    init {
        // A ViewGroup ad is used as it is; otherwise reflection searches the object for one, down
        // to the viewConfig depth, which is null when there is no config.
        setViewRef(WeakReference(banner as? ViewGroup ?: ReflectionUtils.find(ReflectionId.VUNGLE_BANNER_VIEW, ViewGroup::class.java, banner, config?.viewConfig?.md)))
    }

    override fun getCreativeId(webView: WebView?) = adInfo.creativeId
    override fun getAdNetwork() = AdSdk.VUNGLE
    override fun getAdType() = CreativeType.NORMAL
    override fun getAdUnitId() = adInfo.adUnitId
}
