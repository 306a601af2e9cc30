// Stand-in for the Prebid Mobile SDK (org.prebid:prebid-mobile-sdk, not served here): only the members this project calls.
package org.prebid.mobile.rendering.bidding.interfaces;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;

/**
 * The primary ad server's side of a Prebid interstitial (e.g. GAM's): asked for its ad with Prebid's
 * winning bid, it answers whether its own ad won (then it holds that ad, and shows it).
 */
public interface InterstitialEventHandler {
    boolean requestAdWithBid(Bid bid);

    void show();
}
