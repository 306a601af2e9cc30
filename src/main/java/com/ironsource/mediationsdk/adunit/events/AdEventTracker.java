/*
 * Turns ad lifecycle moments into AdUnitEventType events for the EventSink this tracker was built
 * with. Each report method builds a new HashMap of details, most often a single "placement" entry,
 * and hands it to the inherited track, which stamps the current time. The class keeps no state of
 * its own beyond the sink. reportAdRewarded is the one method that skips track and logs with a
 * timestamp supplied by the caller.
 */
package com.ironsource.mediationsdk.adunit.events;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class AdEventTracker extends EventTracker{

    public AdEventTracker(EventSink eventSink) {
        super(eventSink);
    }

    /**
     * Passes null rather than an empty map, so the sink gets no details object for this event.
     */
    public final void reportSessionCapped() {
        track(AdUnitEventType.SESSION_CAPPED, null);
    }

    public final void reportAdOpened(String placement){
        // Each call gets a new map, so one event's details never carry into another. A null
        // placement is still stored, because HashMap accepts null values.
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_OPENED, details);
    }

    public final void reportAdClicked(String placement){
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_CLICKED, details);
    }

    public final void reportAdStarted(String placement){
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_STARTED, details);
    }

    public final void reportAdEnded(String placement){
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_ENDED, details);
    }

    public final void reportAdVisible(String placement){
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_VISIBLE, details);
    }

    public final void reportAdLeftApplication(String placement){
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_LEFT_APPLICATION, details);
    }

    public final void reportAdPresentScreen(String placement){
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_PRESENT_SCREEN, details);
    }

    public final void reportAdDismissScreen(String placement){
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.AD_DISMISS_SCREEN, details);
    }

    public final void reportPlacementCapped(String placement) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.PLACEMENT_CAPPED, details);
    }

    public final void reportShowAd(Activity activity, String placement) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        // Only whether an activity was given is recorded. A non-null activity adds the fixed ext1
        // marker, and the activity object itself never goes into the map.
        if (activity != null) {
            details.put("ext1", "init_context_flow");
        }
        track(AdUnitEventType.SHOW_AD, details);
    }

    public final void reportShowAdChance(boolean status) {
        HashMap<String, Object> details = new HashMap<>();
        // The flag is sent as the string "true" or "false", not as a Boolean.
        details.put("status", status ? "true" : "false");
        track(AdUnitEventType.SHOW_AD_CHANCE, details);
    }

    public final void reportShowAdSuccess(String placement) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        track(AdUnitEventType.SHOW_AD_SUCCESS, details);
    }

    public final void reportShowAdFailed(String placement, int errorCode, String reason, String auctionId) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        details.put("errorCode", errorCode);
        details.put("reason", reason);
        // TextUtils.isEmpty is true for both null and "", so in those cases ext1 is left out
        // instead of sent blank. errorCode is autoboxed to Integer.
        if (!TextUtils.isEmpty(auctionId)) {
            details.put("ext1", auctionId);
        }
        track(AdUnitEventType.SHOW_AD_FAILED, details);
    }

    public final void reportAdClosed(String placement, String auctionId) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("placement", placement);
        // Follows the same rule as the failed-show report: ext1 appears only when the auction id
        // is non-empty.
        if (!TextUtils.isEmpty(auctionId)) {
            details.put("ext1", auctionId);
        }
        track(AdUnitEventType.AD_CLOSED, details);
    }

    public final void reportAdRewarded(String placement,String rewardName,int rewardAmount, long timestamp, String transId, long duration, Map<String, Object> mediatorLabels, String dynamicUserId) {
        HashMap<String, Object> details = new HashMap<>();

        // The timestamp is not put into the details; it reaches the sink only as the logEvent
        // argument.
        details.put("placement", placement);
        details.put("rewardName", rewardName);
        details.put("rewardAmount", rewardAmount);
        details.put("transId", transId);
        // A zero duration counts as absent and is left out. Any other value, negative ones
        // included, is stored as a Long.
        if (duration != 0) {
            details.put("duration", duration);
        }
        // mediatorLabels must be non-null, because HashMap.putAll throws NullPointerException on
        // null. Its entries are merged after the fixed keys, so a label named "placement" or
        // "transId" replaces the argument's value.
        details.putAll(mediatorLabels);
        // dynamicUserId is written last and only when non-empty. It therefore overrides a mediator
        // label of the same name, while an empty id leaves that label in place.
        if(!TextUtils.isEmpty(dynamicUserId)){
            details.put("dynamicUserId", dynamicUserId);
        }
        // the reward event keeps the timestamp given by the caller
        eventSink.logEvent(AdUnitEventType.AD_REWARDED, details, timestamp);
    }
}
