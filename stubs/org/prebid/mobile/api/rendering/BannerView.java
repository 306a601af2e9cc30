// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;

/** A Prebid banner view; setBidResponse hands it the response its bid request got. */
public class BannerView extends FrameLayout {
    private BidResponse bidResponse;

    public BannerView(Context context, String configId) {
        super(context);
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBidResponse(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }
}
