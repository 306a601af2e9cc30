/*
 * Finds the winning bid in a Prebid bid response taken from an ad view, then fills in the creative
 * id and the parsed ad data. processBidForAdView fetches the response text and scanSeatBids walks
 * each seatbid's bids. findMatchingBid picks a bid by uuid or, with a blank uuid, by complete
 * targeting keys. extractWinningBid stores the crid and passes the adm markup to parsePrebidData.
 */
package p.haeg.adcore

import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference

abstract class PrebidBidParser
protected constructor(
    adNetworkParams: AdNetworkParams
) : PrebidDataExtractor(adNetworkParams) {
    protected fun processBidForAdView(adView: WeakReference<Any>, uuid: String) {
        // Runs only while the format is unknown or the creative id is blank, so once a bid fills
        // both, later calls skip the scan.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask")
            && (this.prebidFormat === AdDataType.UNKNOWN || creativeId.isBlank())
        ) {
            val taskResponse: String? = getTaskResponse(adView)
            if (taskResponse != null) {
                // The JSONObject constructor throws JSONException when the response text is not
                // valid json.
                scanSeatBids(JSONObject(taskResponse), uuid)
            }
        }
    }

    private fun hasValidHbKeys(targeting: JSONObject?): Boolean = try {
        val hbPb = targeting?.optString("hb_pb") ?: ""
        val hbBidder = targeting?.optString("hb_bidder") ?: ""
        val hbCacheId = targeting?.optString("hb_cache_id") ?: ""
        hbPb.isNotBlank() && hbBidder.isNotBlank() && hbCacheId.isNotBlank()
    } catch (e: Exception) {
        Logger2.logException(e)
        false
    }

    private fun scanSeatBids(bidResponse: JSONObject, uuid: String) {
        val seatBids: JSONArray = bidResponse.optJSONArray("seatbid") ?: return
        for (j in 0..<seatBids.length()) {
            val seat: JSONObject = seatBids.optJSONObject(j)
            // A seat without a bid array ends the whole scan, not just that seat; the first
            // matching bid also ends it.
            val bids: JSONArray = seat.optJSONArray("bid") ?: return
            if (findMatchingBid(bids, uuid) != null) return
        }
    }

    private fun findMatchingBid(bids: JSONArray, uuid: String): JSONObject? {
        for (i in 0..<bids.length()) {
            val bid = bids.optJSONObject(i) ?: continue
            val ext = bid.optJSONObject("ext")
            val prebid = ext?.optJSONObject("prebid")
            val targeting = prebid?.optJSONObject("targeting")

            // With a blank uuid, the first bid whose targeting has non-blank hb_pb, hb_bidder and
            // hb_cache_id wins.
            if (uuid.isBlank() && hasValidHbKeys(targeting)) return extractWinningBid(bid)

            val hbCacheId: String? = targeting?.optString("hb_cache_id")
            val hbUuid: String? = targeting?.optString("hb_uuid")
            // A non-blank uuid matches a bid when it equals either the hb_cache_id or the hb_uuid
            // targeting value.
            if (uuid.isNotBlank() && (uuid == hbCacheId
                || uuid == hbUuid)
            ) {
                return extractWinningBid(bid)
            }
        }
        return null
    }

    private fun extractWinningBid(bid: JSONObject): JSONObject {
        val crid = bid.optString("crid")
        this.creativeId = crid

        val winningBid = bid.optString("adm")
        parsePrebidData(winningBid)
        return bid
    }
}
