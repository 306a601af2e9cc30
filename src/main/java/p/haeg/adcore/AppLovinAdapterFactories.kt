package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk

/** The factory's APPLOVIN interstitial slot: an AppLovin full-screen ad is judged by the page it shows. */
class AppLovinInterstitialAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = WebPageAdVerifier(params)
}

/** The factory's APPLOVIN rewarded slot. */
class AppLovinRewardedAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = WebPageAdVerifier(params)
}

/** The factory's APPLOVIN banner slot: verifies a MAX banner when it loads, as a Fyber banner is verified. */
class AppLovinBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.APPLOVIN)
