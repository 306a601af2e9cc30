/*
 * Builds an AdapterInfo for a Prebid native ad, or null when none can be made.
 */
package p.haeg.adcore

/** Builds the holder and serializer of a Prebid native ad whose bid was cached under [placementId]. */
interface AdNetworkReference {
    fun create(context: Any?, inAppBidding: AdConfig?, mediatorExtraData: AdInfo, nativeFormatClass: AdFormatType, placementId: String?): AdapterInfo?
}
