// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.widget.FrameLayout;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;

/** A Prebid banner view; setBidResponse hands it the response its bid request got. */
public class BannerView extends FrameLayout {
    private BidResponse bidResponse;
    private BannerEventHandler eventHandler;
    private BannerViewListener bannerViewListener;

    public BannerView(Context context, String configId) {
        super(context);
    }

    public BannerView(Context context, String configId, BannerEventHandler eventHandler) {
        super(context);
        this.eventHandler = eventHandler;
    }

    public void setBannerListener(BannerViewListener bannerViewListener) {
        this.bannerViewListener = bannerViewListener;
    }

    /** Tells the listener the outcome of the bid request: loaded when a response with a winning bid was handed in. */
    public void loadAd() {
        // No bid request is sent here, unlike Prebid Mobile, whose loadAd asks the Prebid server
        // for bids; the outcome rests only on what setBidResponse handed in.
        if (bannerViewListener == null) return;
        if (bidResponse != null && bidResponse.getWinningBid() != null) bannerViewListener.onAdLoaded(this);
        else bannerViewListener.onAdFailed(this, new AdException("No fill", "no winning bid"));
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBidResponse(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }
}
