package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk

/** The factory's IRONSOURCE banner slot: verifies an ironSource banner when it loads, as a Fyber banner is verified. */
class IronSourceBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.IRONSOURCE)
