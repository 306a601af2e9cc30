/*
 * bannerView builds a UnityBannerWrapper for each loaded ad object, keeps it so release can free
 * it, records the creative id and gives the wrapper's view. observeUrls ignores the banner view
 * and gathers URLs from the ad object itself by reflection, at the configured banner depth.
 */
package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Verifies a Unity banner when it loads, as a Fyber banner is verified: its player
 * (UnityBannerWrapper) gives the banner's view and creative id (the cid among the URLs its ad
 * keeps, config adSdks.unity.banner), and those URLs are judged with the banner's WebView.
 */
internal class UnityBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.UNITY) {
    /**
     * The cast throws ClassCastException if the registry holds a config of another type for the
     * banner format.
     */
    private val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.UNITY, AdFormat.BANNER) as UnityInterstitialReflectionConfig
    private var player: UnityBannerWrapper? = null

    /**
     * The wrapper is stored before its own calls run, so release can free it even if one of those
     * calls throws.
     */
    override fun bannerView(adObject: Any?): ViewGroup? = UnityBannerWrapper(adObject, info, config).also {
        player = it
        it.onAdLoaded(adObject)
        info.creativeId = it.getCreativeId(adObject)
    }.getAdView()

    @Suppress("UNCHECKED_CAST")
    override fun observeUrls(adObject: Any?, banner: ViewGroup, onUrls: (Set<String>) -> Unit) =
        UrlExtractor.extract(adObject, config.getObjectParams().getActualMd(AdSdk.UNITY, AdFormat.BANNER)) { onUrls(it as Set<String>) }

    /**
     * The superclass is released first; player is then nulled so a second release does nothing
     * more to it.
     */
    override fun release() {
        super.release()
        player?.release()
        player = null
    }
}
