/*
 * Pulls markup and creative details from the Nimbus response found through the ad network params
 * and classifies the markup as VAST or MRAID. extract does work only while markupType is UNKNOWN,
 * so a classified ad is never re-parsed. A missing markup leaves the type UNKNOWN, so the next
 * call tries again.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference

class NimbusAdMetaData(private val adNetworkParams: AdNetworkParams) : MetaDataExtractor2<AdConfig> {
    var mraidMarkup: String? = null
    var vastMarkup: String? = null
    var creativeId: String = ""
    var adType: CreativeType = CreativeType.UNKNOWN
    var markupType: AdDataType = AdDataType.UNKNOWN

    override fun extract(inAppBiddingWeakRef: WeakReference<AdConfig>) {
        if (markupType == AdDataType.UNKNOWN) {
            setMarkup(extractMarkup())
        }
    }

    private fun extractMarkup(): String? {
        // Returns null when the response or its bid is missing; creativeId and adType change only
        // when a bid exists.
        return NimbusResponseProvider.getNimbusResponseFromParams(adNetworkParams)?.let { nimbus ->
            nimbus.bid?.let { bid ->
                bid.crid?.let {
                    // The kept id begins at the tag itself: "abc<crid>42" gives "<crid>42". A crid
                    // without the tag is kept whole.
                    val firstCridIndex = it.indexOf("<crid>")
                    creativeId = if (firstCridIndex >= 0) {
                        it.substring(firstCridIndex, it.length)
                    } else {
                        it
                    }
                }
                adType = if (bid.type == "video") CreativeType.VIDEO else CreativeType.NORMAL
                return bid.markup

            }
        }
    }

    fun isVast(): Boolean {
        return markupType == AdDataType.VAST
    }

    /**
     * Returns nothing; callers read the public fields that extract filled in.
     */
    override fun getExtractedData(): Void? = null

    private fun setMarkup(nimbusMarkup: String?) {
        try {
            nimbusMarkup?.let {
                // Markup starting with "<?xml" is treated as VAST; anything else is treated as
                // MRAID and also overrides adType, even if the bid said video.
                if (nimbusMarkup.startsWith("<?xml", false)) {
                    markupType = AdDataType.VAST
                    vastMarkup = nimbusMarkup
                } else {
                    markupType = AdDataType.MRAID
                    mraidMarkup = nimbusMarkup
                    adType = CreativeType.MRAID
                }
            }
        } catch (e: Exception) {
            Logger2.logError("Can not define type of Nimbus!!!! [$e]", true)
        }
    }
}
