/*
 * Checks whether a GAM-served ad came from a Nimbus auction. It reads the auction id from the
 * Nimbus response, cuts an id out of the extractor's mediation object using GAM's segment config,
 * and compares the two. resolve() returns a banner strategy only when they match and the format is
 * BANNER; otherwise it returns null. ErrorDataEnricher builds the banner adapter after setting
 * Nimbus metadata extraction on the params.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusAuctionMatcher(
    private val adNetworkParams: AdNetworkParams
) : AdNetworkResolver {


    fun hasNimbusResponse(): Boolean {
        return NimbusResponseProvider.getNimbusResponseFromParams(adNetworkParams) != null
    }

    fun extractAdId(metaDataExtractor: MetaDataExtractor2<*>?): String? {

        val adFormatConfig = AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.GAM, adNetworkParams.mediatorExtraData.adFormat)
        val gamConfig = (adFormatConfig as? GamManager)
        val totalSegment = metaDataExtractor?.getMediationObject() as? String ?: return null

        val searchSegmentConfig = gamConfig?.getConfig() ?: return null
        val searchSegmentKey = searchSegmentConfig.key
        val lengthOfFullSegment = searchSegmentConfig.ml.toInt()
        // Example: for text "x;ab=12345;y", key "ab=" and ml 8, the segment is "ab=12345". If reg
        // matches all of it, removing the key returns "12345".
        val fullSegment = extractSegment(searchSegmentKey, totalSegment, lengthOfFullSegment) ?: return null
        return Regex(searchSegmentConfig.reg)
            .findAll(fullSegment)
            .firstOrNull()?.value?.replace(searchSegmentKey, "")
    }

    fun matchesAuctionId(mde: MetaDataExtractor2<*>?): Boolean {
        try {
            val nimbusResponse = NimbusResponseProvider.getNimbusResponseFromParams(adNetworkParams)

            val nimbusAuctionId = nimbusResponse?.bid?.auction_id

            // A missing or blank id means no match, and a warning is logged.
            if (nimbusAuctionId.isNullOrBlank()) {
                Logger2.warn("Can not extract Auction Id from Nimbus!", true)
                return false
            }

            val adId = extractAdId(mde) ?: return false

            return nimbusAuctionId == adId
        } catch (e: Exception) {
            Logger2.logError(e)
            return false
        }
    }

    override fun resolve(mde: MetaDataExtractor2<*>?): CacheStrategy? {
        return if (hasNimbusResponse() && matchesAuctionId(mde)) {
            when (adNetworkParams.mediatorExtraData.adFormat) {
                AdFormat.BANNER -> ErrorDataEnricher()
                else -> null
            }
        } else null
    }

    fun extractSegment(searchString: String, text: String, length: Int): String? {
        val startIndex = text.indexOf(searchString)

        return if (startIndex >= 0) {
            // Throws when fewer than length characters follow the key; matchesAuctionId catches
            // this and returns false.
            text.substring(startIndex, startIndex + length)
        } else {
            null
        }
    }
}

/** The Nimbus banner that GAM serves for the Nimbus auction its ad names (NimbusAuctionMatcher). */
class ErrorDataEnricher : CacheStrategy {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2 =
        NimbusBannerAdapter(adNetworkParams.apply { metaDataExtractor = NimbusAdMetaData(this) })
}
