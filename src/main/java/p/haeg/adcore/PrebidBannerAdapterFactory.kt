/*
 * Picks the banner adapter and, before returning it, installs the matching metadata extractor on
 * the params.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference

/**
 * Builds the verifier of a Prebid banner, whose BannerView's winning bid gives its creative and markup;
 * a banner that another network (GAM) serves for an in-app bid gets the adapter of its bid's markup (VAST, JSON or MRAID).
 */
internal class PrebidBannerAdapterFactory {
    fun create(adNetworkParams: AdNetworkParams): AdEventListener2 {
        // When the request has no linked ad, the banner gets the plain Prebid adapter and
        // PrebidMetaExtractor.
        val linked = AdRequestKeyResolver.resolveFromRequest(adNetworkParams)
            ?: return PrebidBannerAdapter(adNetworkParams.also { it.metaDataExtractor = PrebidMetaExtractor(it) })
        val extractor = AdViewMetaDataExtractor(adNetworkParams).also { adNetworkParams.metaDataExtractor = it }
        extractor.extract(WeakReference(linked))
        // The extractor has already read the linked ad. VAST is checked first, then JSON, and any
        // other markup gets PrebidBannerAdapter2.
        return if (extractor.isVast()) PrebidBannerAdapter3(adNetworkParams)
        else if (extractor.isJson()) PrebidGamBannerJsonAdNetwork(adNetworkParams) else PrebidBannerAdapter2(adNetworkParams)
    }
}
