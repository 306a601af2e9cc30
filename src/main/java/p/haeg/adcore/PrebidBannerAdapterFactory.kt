package p.haeg.adcore

/** Builds the verifier of a Prebid banner, whose BannerView's winning bid gives its creative and markup. */
internal class PrebidBannerAdapterFactory {
    fun create(adNetworkParams: AdNetworkParams): AdEventListener2 {
        adNetworkParams.metaDataExtractor = PrebidMetaExtractor(adNetworkParams)
        return PrebidBannerAdapter(adNetworkParams)
    }
}
