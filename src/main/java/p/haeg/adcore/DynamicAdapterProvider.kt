/*
 * Picks the adapter for an ad won by an in-app bid, according to its format. Interstitials go
 * through AdapterFactory and rewarded ads to Prebid's rewarded adapter. Banners try a Nimbus match
 * first and otherwise go to Prebid's banner factory, and native ads get whatever adapter the
 * cached bid names. Other formats get null.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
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
        // Nimbus comes first because its resolve gives null when no bid matches, which lets
        // Prebid's factory take the banner.
        AdFormat.BANNER -> nimbusBanner(params) ?: PrebidBannerAdapterFactory().create(params)
        else -> null
    }

    /** A banner won by a Nimbus bid: the auction id that GAM's ad response names is the bid's (NimbusAuctionMatcher). */
    private fun nimbusBanner(params: AdNetworkParams) = NimbusAuctionMatcher(params).resolve(object : MetaDataExtractor2<Any> {
        // Supplies the GAM ad response found in the banner view; this is null when the GAM banner
        // config is missing or is not a GamManager.
        override fun getMediationObject() = (AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, AdFormat.BANNER) as? GamManager)
            ?.getAdResponse(params.adView, params.mediatorExtraData.adSdk, AdFormat.BANNER)
    })?.createAdapter(params)

    /**
     * A native ad won by an in-app bid: the bid cached under the ad's hb_cache_id (CacheIdResolver)
     * gives its holder (NativeHelper); none when no bid matches, so the factory's own native adapters take the ad.
     */
    @Suppress("UNUSED_PARAMETER")
    fun createNativeAdapter(adInfo: AdInfo, ad: Any, adConfig: AdConfig, creationMethod: String, adFormatType: AdFormatType): AdapterInfo? =
        (CacheIdResolver(AdNetworkParams(EventsBridge(), adInfo, ad, EventBus(AdScopeProvider.getScope()), adData = adConfig))
            .resolve(null) as? BidderAdParams)?.let { it.adNetworkRef?.create(ad, adConfig, adInfo, adFormatType, it.bidderUUID) }
}
