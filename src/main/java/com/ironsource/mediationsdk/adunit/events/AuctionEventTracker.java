/*
 * Reports auction progress and outcomes for an ad unit through the inherited track, building a new
 * details map on each call. Durations are stored as Long and error codes as Integer. The auction
 * id goes under "auctionId" for the capping report but under "ext1" for the two waterfall reports.
 */
package com.ironsource.mediationsdk.adunit.events;

import android.text.TextUtils;

import java.util.HashMap;

public final class AuctionEventTracker extends EventTracker{

    public AuctionEventTracker(EventSink eventSink) {
        super(eventSink);
    }

    public final void reportAuctionRequest() {
        track(AdUnitEventType.AUCTION_REQUEST, null);
    }

    public final void reportAuctionSuccess(long duration) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("duration", duration);
        track(AdUnitEventType.AUCTION_SUCCESS, details);
    }

    public final void reportAuctionFailed(long duration, int errorCode, String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("duration", duration);
        details.put("errorCode", errorCode);
        // A null or empty reason is dropped, while duration and errorCode are always sent.
        if (!TextUtils.isEmpty(reason)) {
            details.put("reason", reason);
        }
        track(AdUnitEventType.AUCTION_FAILED, details);
    }

    public final void reportAdUnitCapped(String auctionId) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("auctionId", auctionId);
        track(AdUnitEventType.AD_UNIT_CAPPED, details);
    }

    public final void reportAuctionRequestWaterfall(String auctionId) {
        HashMap<String, Object> details = new HashMap<>();
        // Stored even when the id is null or empty, since no emptiness check guards it.
        details.put("ext1", auctionId);
        track(AdUnitEventType.AUCTION_REQUEST_WATERFALL, details);
    }

    public final void reportAuctionResultWaterfall(String auctionId) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("ext1", auctionId);
        track(AdUnitEventType.AUCTION_RESULT_WATERFALL, details);
    }
}
