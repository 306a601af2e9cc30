// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/** A full-screen Prebid ad unit; setBidResponse hands it the response its bid request got. */
public class InterstitialAdUnit {
    private final String configId;
    private BidResponse bidResponse;

    public InterstitialAdUnit(Context context, String configId) {
        this.configId = configId;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBidResponse(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }
}
