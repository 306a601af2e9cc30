/*
 * Builds the AdapterInfo for a native ad from its AdConfig, and returns null when either
 * inAppBidding or placementId is null.
 */
package p.haeg.adcore

class NativeHelper : AdNetworkReference {

    override fun create(
        context: Any?,
        inAppBidding: AdConfig?,
        mediatorExtraData: AdInfo,
        nativeFormatClass: AdFormatType,
        placementId: String?
    ): AdapterInfo? {
        return inAppBidding?.let {
            placementId?.let {
                // Each call creates a new EventsBridge and a new EventBus bound to
                // AdScopeProvider's scope, and the given context becomes adView.
                val adNetworkParams = AdNetworkParams(
                    eventsBridge = EventsBridge(),
                    mediatorExtraData = mediatorExtraData,
                    adView = context,
                    eventBus = EventBus(AdScopeProvider.getScope()),
                    adData = inAppBidding
                )
                // Here it is the non-null placementId from the inner let, which shadows the outer
                // one; the same inAppBidding goes into both AdNetworkParams and
                // PrebidBannerAdData.
                AdapterInfo(
                    adSerializer = NativeAdSerializer(),
                    adData = PrebidBannerAdData(
                        inAppBidding = inAppBidding,
                        dataExtractor = PlacementParams(adNetworkParams, it),
                        adInfo = mediatorExtraData,
                        adType = nativeFormatClass
                    )
                )
            }
        }
    }
}
