package p.haeg.adcore

class NativeHelper : AdapterFactory {

    override fun create(
        context: Any?,
        inAppBidding: InAppBidding?,
        mediatorExtraData: AdDataHolder,
        nativeFormatClass: AdType,
        placementId: String?
    ): AdapterInfo? {
        // Returns null when either inAppBidding or placementId is null.
        return inAppBidding?.let {
            placementId?.let {
                val adNetworkParams = AdNetworkParams(
                    eventsBridge = EventsBridge(),
                    adNetworkData = mediatorExtraData,
                    context = context,
                    eventBus = EventBus(AdScopeProvider.instance.scope),
                    inAppBidding = inAppBidding
                )
                // Here it is the non-null placementId.
                AdapterInfo(
                    adSerializer = NativeAdSerializer(),
                    adData = PrebidBannerAdData(
                        bidding = inAppBidding,
                        placementParams = PlacementParams(adNetworkParams, it),
                        mediatorExtraData = mediatorExtraData,
                        classType = nativeFormatClass
                    )
                )
            }
        }
    }
}
