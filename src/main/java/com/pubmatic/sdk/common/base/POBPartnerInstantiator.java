/*
 * Defines the factory contract a bidding partner implements to supply its bidder and a renderer
 * for each ad format; every getter may return null, so callers must check first.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.Nullable;

import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.banner.POBBannerRenderer;
import com.pubmatic.sdk.openwrap.core.interstitial.POBInterstitialRenderer;
import com.pubmatic.sdk.openwrap.core.rewarded.POBRewardedAdRenderer;

public interface POBPartnerInstantiator<T extends POBAdDescriptor> {
    @Nullable
    POBBidding<T> getBidder();

    @Nullable
    POBBannerRenderer getBannerRenderer(@Nullable POBAdDescriptor adDescriptor);

    /**
     * Interstitial and rewarded renderers are chosen from a bid, while the banner renderer takes a
     * general ad descriptor.
     */
    @Nullable
    POBInterstitialRenderer getInterstitialRenderer(@Nullable POBBid bid);

    @Nullable
    POBRewardedAdRenderer getRewardedAdRenderer(@Nullable POBBid bid);

    @Nullable
    void getTrackerHandler();
}
