package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/** The factory's APPLOVIN interstitial slot: an AppLovin full-screen ad is judged by the page it shows. */
class AppLovinInterstitialAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = WebPageAdVerifier(params)
}

/** The factory's APPLOVIN rewarded slot. */
class AppLovinRewardedAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = WebPageAdVerifier(params)
}

/**
 * The factory's APPLOVIN banner slot: verifies an AppLovin banner when it loads, as a Fyber banner is
 * verified; without a creative id on its AdInfo, its AppLovinBannerAd reads the banner's data along
 * the config's path (adSdks.applovin.banner.tag).
 */
class AppLovinBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.APPLOVIN) {
    override fun readCreativeId(banner: ViewGroup): String? = info.creativeId
        ?: AppLovinBannerAd(banner, info, AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.BANNER) as BannerAdConfig)
            .apply { onAdLoaded(banner) }.getCreativeId(null)
}
