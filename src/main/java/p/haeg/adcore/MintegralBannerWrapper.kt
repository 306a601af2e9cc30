package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk

/**
 * Verifies a Mintegral banner when it loads: the banner's WebView, found in its view, goes to the
 * blocker with the URLs it has loaded; a blocked banner is blanked and the publisher told.
 */
internal class MintegralBannerWrapper(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.MINTEGRAL)
