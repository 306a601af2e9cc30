// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.api.rendering;

import android.content.Context;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.InterstitialAdUnitListener;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;

/**
 * A full-screen Prebid ad unit; setBidResponse hands it the response its bid request got. With an
 * event handler, the primary ad server is asked with the winning bid and shows the ad.
 */
public class InterstitialAdUnit {
    private final String configId;
    private BidResponse bidResponse;
    private InterstitialEventHandler eventHandler;
    private InterstitialAdUnitListener interstitialAdUnitListener;
    private boolean adServerWon;

    public InterstitialAdUnit(Context context, String configId) {
        this.configId = configId;
    }

    public InterstitialAdUnit(Context context, String configId, InterstitialEventHandler eventHandler) {
        this(context, configId);
        this.eventHandler = eventHandler;
    }

    public void setInterstitialAdUnitListener(InterstitialAdUnitListener listener) {
        this.interstitialAdUnitListener = listener;
    }

    /** Loaded when a response with a winning bid was handed in (the event handler asked with it first), else failed. */
    public void loadAd() {
        // No bid request is sent here, unlike Prebid Mobile, whose loadAd asks the Prebid server
        // for bids; only the response handed to setBidResponse decides the outcome.
        if (interstitialAdUnitListener == null) return;
        if (bidResponse == null || bidResponse.getWinningBid() == null) {
            interstitialAdUnitListener.onAdFailed(this, new AdException("No fill", "no winning bid"));
            return;
        }
        adServerWon = eventHandler != null && eventHandler.requestAdWithBid(bidResponse.getWinningBid());
        interstitialAdUnitListener.onAdLoaded(this);
    }

    /** The ad server's ad is shown by its event handler; Prebid's own ad is displayed at once. */
    public void show() {
        if (adServerWon) eventHandler.show();
        else if (interstitialAdUnitListener != null) interstitialAdUnitListener.onAdDisplayed(this);
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void setBidResponse(BidResponse bidResponse) {
        this.bidResponse = bidResponse;
    }
}
