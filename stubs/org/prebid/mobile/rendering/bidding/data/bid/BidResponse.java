// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.bidding.data.bid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.prebid.mobile.AdSize;
import org.prebid.mobile.configuration.AdUnitConfiguration;

/** An OpenRTB bid response (the JSON a run or test hands in); the winning bid is the one with the highest price. */
public class BidResponse {
    private Bid winningBid;
    private final AdUnitConfiguration adUnitConfiguration = new AdUnitConfiguration();

    public BidResponse(String json) throws JSONException {
        JSONArray seatBids = new JSONObject(json).optJSONArray("seatbid");
        for (int i = 0; seatBids != null && i < seatBids.length(); i++) {
            JSONArray bids = seatBids.getJSONObject(i).optJSONArray("bid");
            for (int j = 0; bids != null && j < bids.length(); j++) {
                JSONObject bid = bids.getJSONObject(j);
                double price = bid.optDouble("price", 0);
                if (bid.has("w")) adUnitConfiguration.addSize(new AdSize(bid.optInt("w"), bid.optInt("h")));
                if (winningBid == null || price > winningBid.getPrice()) {
                    winningBid = new Bid(bid.optString("adm", null), bid.optString("crid", null), price);
                }
            }
        }
    }

    public Bid getWinningBid() {
        return winningBid;
    }

    /** The ad unit's configuration; its sizes are those of the bids (OpenRTB w/h). */
    public AdUnitConfiguration getAdUnitConfiguration() {
        return adUnitConfiguration;
    }
}
