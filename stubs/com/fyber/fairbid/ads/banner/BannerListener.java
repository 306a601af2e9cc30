// Stand-in for the Fyber FairBid SDK (com.fyber:fairbid-sdk, not served here): only the members this project calls.
package com.fyber.fairbid.ads.banner;

import com.fyber.fairbid.ads.ImpressionData;

/** The publisher's listener of a FairBid banner placement. */
public interface BannerListener {
    void onError(String placementId, BannerError error);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onRequestStart(String placementId);
}
