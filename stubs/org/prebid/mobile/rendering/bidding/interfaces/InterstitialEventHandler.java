// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;

/**
 * The primary ad server's side of a Prebid interstitial (e.g. GAM's): asked for its ad with Prebid's
 * winning bid, it holds the ad the server rendered when Prebid's bid lost, and shows that ad.
 */
public interface InterstitialEventHandler {
    void requestAdWithBid(Bid bid);

    void show();
}
