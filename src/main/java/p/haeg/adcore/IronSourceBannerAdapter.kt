package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The factory's IRONSOURCE banner slot: verifies an ironSource banner when it loads, as a Fyber banner
 * is verified; without a creative id on its AdInfo, its IronSourceBannerWrapper reads the banner's
 * data along the config's path (adSdks.ironsource.banner.data).
 */
class IronSourceBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.IRONSOURCE) {
    override fun readCreativeId(banner: ViewGroup): String? = info.creativeId
        ?: IronSourceBannerWrapper(banner, info, AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.IRONSOURCE, AdFormat.BANNER) as AdNetworkBannerConfig)
            .apply { onAdLoaded(banner) }.getCreativeId(null)
}
