package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk

/** Verifies a Chartboost banner when it loads (the factory's CHARTBOOST banner slot), as a Fyber banner is verified. */
class ChartboostBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.CHARTBOOST)
