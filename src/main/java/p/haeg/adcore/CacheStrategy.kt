/*
 * An AdNetworkResolver turns an ad's metadata into a CacheStrategy when it matches a cached Prebid
 * bid. Each strategy then builds the adapter for its format.
 */
package p.haeg.adcore

/** The Prebid ad that a bid's cache id matched: it builds the adapter that verifies that ad. */
interface CacheStrategy {
    fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2?
}

/** Tells whether the ad of a request is the one a Prebid bid was cached for, and how it is then verified. */
interface AdNetworkResolver {
    /**
     * The nullable result lets a resolver answer that the metadata matches no cached bid.
     */
    fun resolve(metaData: MetaDataExtractor2<*>?): CacheStrategy?
}

/** The Prebid banner of a matched cache id. */
class BannerCache(val uuid: String) : CacheStrategy {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 = PrebidBannerAdapterFactory().create(adNetworkParams)
}

/** The Prebid interstitial of a matched cache id. */
class InterstitialCache(val uuid: String) : CacheStrategy {
    /**
     * Builds through the general AdapterFactory, not a Prebid-specific factory.
     */
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 = AdapterFactory().createAd(adNetworkParams)
}

/** The Prebid rewarded ad of a matched cache id. */
class RewardedCache(val uuid: String) : CacheStrategy {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 = PrebidRewardedAdapter(adNetworkParams)
}
