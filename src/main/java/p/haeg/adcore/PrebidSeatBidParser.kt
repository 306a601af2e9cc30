package p.haeg.adcore

import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONObject

abstract class PrebidSeatBidParser(adNetworkParams: AdNetworkParams) :
    PrebidDataExtractor(adNetworkParams) {

    fun handleBidResponse(adView: WeakReference<Any>, uuid: String) {
        // Does nothing when the Prebid rendering networking classes are not on the classpath.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.networking.BaseNetworkTask")) {
            // Without a known format or a creative id, try to recover them from the network task response
            if (prebidFormat == AdDataType.UNKNOWN || creativeId.isBlank()
            ) {
                // Raw response JSON of the network task
                getTaskResponse(adView)?.let {
                    val rootJsonObject = JSONObject(it)
                    // Look for the bid of this impression among the seat bids
                    parseSeatBids(rootJsonObject, uuid)
                }
            }
        }
    }

    fun parseSeatBids(rootJsonObject: JSONObject, uuid: String) {
        // A missing or non-array "seatbid" ends parsing with no change.
        val seatBids = rootJsonObject.optJSONArray("seatbid") ?: return
        for (i in 0 until seatBids.length()) {
            val seatBid = seatBids.optJSONObject(i)
            // A seat bid with no "bid" array stops the whole scan, not just this seat.
            val bids = seatBid.optJSONArray("bid") ?: return
            if (findMatchingBid(bids, uuid) != null) {
                return
            }
        }
    }

    /**
     * The first bid whose "impid" equals uuid sets the creative id and parses its "adm" markup.
     * Later matches are ignored.
     */
    fun findMatchingBid(bids: JSONArray, uuid: String): JSONObject? {
        for (j in 0 until bids.length()) {
            val bid = bids.optJSONObject(j)
            bid?.let {
                if (uuid == bid.optString("impid")) {
                    val crid = bid.optString("crid")
                    creativeId = crid
                    parsePrebidData(bid.optString("adm"))
                    return bid
                }
            }
        }
        return null
    }
}
