/*
 * The interstitial and rewarded factories first give the params an AdTracker through withAdJson,
 * then wrap them in their adapter. The banner adapter reads its creative id only when asked for
 * it.
 */
package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/** The factory's APPLOVIN interstitial slot: the ad's JSON is judged on load (ApplovinInterstitialJsonAdapter). */
class AppLovinInterstitialAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = ApplovinInterstitialJsonAdapter(withAdJson(params, AdFormat.INTERSTITIAL))
}

/** The factory's APPLOVIN rewarded slot: the ad's page is judged on display with the URLs of its JSON (AppLovinRewardedAdapter). */
class AppLovinRewardedAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = AppLovinRewardedAdapter(withAdJson(params, AdFormat.REWARDED))
}

/** The adapters' extractor: the JSON that the AppLovin ad keeps along the format's "cid" path (me, keys, md). */
private fun withAdJson(params: AdNetworkParams, format: AdFormat) = params.apply {
    // The registry entry is cast directly to AdFormatConfig, so the config for this format must be
    // of that type.
    val path = (AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, format) as AdFormatConfig).creativeIdConfig
    // trackAd runs at once, so the JSON is read from the adView the params hold now; apply returns
    // the same params, which then go to the adapter.
    metaDataExtractor = AdTracker(path, mediatorExtraData.getMediationSdk(), format).apply { trackAd(WeakReference(adView)) }
}

/**
 * The factory's APPLOVIN banner slot: verifies an AppLovin banner when it loads, as a Fyber banner is
 * verified; without a creative id on its AdInfo, its AppLovinBannerAd reads the banner's data along
 * the config's path (adSdks.applovin.banner.tag).
 */
class AppLovinBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.APPLOVIN) {
    /**
     * A creative id already on the AdInfo wins; only when it is null is a one-off AppLovinBannerAd
     * built, loaded with the banner and asked for its id.
     */
    override fun readCreativeId(banner: ViewGroup): String? = info.creativeId
        ?: AppLovinBannerAd(banner, info, AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.APPLOVIN, AdFormat.BANNER) as BannerAdConfig)
            .apply { onAdLoaded(banner) }.getCreativeId(null)
}
