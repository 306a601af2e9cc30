package p.haeg.adcore

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The adapters of an ad won by an in-app bid (AdNetworkParams.hasDynamicAdapter: the publisher's
 * bidding data holds a bid for the ad's format and unit): the bidder's (Prebid's) adapter verifies
 * it, whichever network the mediation names.
 */
internal object DynamicAdapterProvider {
    fun createAdapter(adFormat: AdFormat, params: AdNetworkParams): AdEventListener2? = when (adFormat) {
        AdFormat.INTERSTITIAL -> AdapterFactory().createAd(params)
        AdFormat.REWARDED -> PrebidRewardedAdapter(params)
        AdFormat.BANNER -> PrebidBannerAdapterFactory().create(params)
        else -> null
    }

    /**
     * A native ad won by an in-app bid: the bid cached under the ad's hb_cache_id (CacheIdResolver)
     * gives its holder (NativeHelper); none when no bid matches, so the factory's own native adapters take the ad.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createNativeAdapter(adInfo: AdInfo, ad: Any, adConfig: AdConfig, creationMethod: String, adFormatType: AdFormatType): AdapterInfo? =
        (CacheIdResolver(AdNetworkParams(EventsBridge(), adInfo, ad, EventBus(AdScopeProvider.getScope()), adData = adConfig))
            .resolve(null) as? BidderAdParams)?.let { it.adNetworkRef?.create(ad, adConfig, adInfo, adFormatType, it.bidderUUID) }
}
