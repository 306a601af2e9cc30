/*
 * Reports token collection through the inherited track, both for the whole ad unit and for each
 * adapter instance. Each method builds a new map. The per-instance reports copy the entries of the
 * caller's adapter info into that map (a shallow copy), so later changes to the caller's map do
 * not change these details.
 */
package com.ironsource.mediationsdk.adunit.events;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class TokenEventTracker extends EventTracker {

    public TokenEventTracker(EventSink eventSink) {
        super(eventSink);
    }

    public final void reportCollectToken() {
        // Sends an empty map, not null as the no-detail reports in the other trackers do.
        HashMap<String, Object> details = new HashMap<>();
        track(AdUnitEventType.COLLECT_TOKEN, details);
    }

    public final void reportCollectTokensCompleted(long duration) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("duration", duration);
        track(AdUnitEventType.COLLECT_TOKENS_COMPLETED, details);
    }

    public final void reportCollectTokensFailed(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        // A null or empty reason leaves the map empty instead of holding a blank entry.
        if (!TextUtils.isEmpty(reason)) {
            details.put("reason", reason);
        }
        track(AdUnitEventType.COLLECT_TOKENS_FAILED, details);
    }

    public final void reportInstanceCollectToken(Map<String,Object> adapterInfo) {
        HashMap<String, Object> details = new HashMap<>();
        // A null or empty adapter info is skipped, so this event can carry no details at all.
        if (adapterInfo != null && !adapterInfo.isEmpty()) {
            details.putAll(adapterInfo);
        }
        track(AdUnitEventType.INSTANCE_COLLECT_TOKEN, details);
    }

    public final void reportInstanceCollectTokenSuccess(Map<String,Object> adapterInfo, long duration) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("duration", duration);
        // Merged after duration, so an adapterInfo entry keyed "duration" replaces the measured
        // value.
        if (adapterInfo != null && !adapterInfo.isEmpty()) {
            details.putAll(adapterInfo);
        }
        track(AdUnitEventType.INSTANCE_COLLECT_TOKEN_SUCCESS, details);
    }

    public final void reportInstanceCollectTokenFailed(Map<String,Object> adapterInfo, long duration, String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("duration", duration);
        if (!TextUtils.isEmpty(reason)) {
            details.put("reason", reason);
        }
        // Adapter info goes in last, so its keys win over the duration and reason set above.
        if (adapterInfo != null && !adapterInfo.isEmpty()) {
            details.putAll(adapterInfo);
        }
        track(AdUnitEventType.INSTANCE_COLLECT_TOKEN_FAILED, details);
    }

    public final void reportInstanceCollectTokenTimedOut(Map<String,Object> adapterInfo, long duration) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("duration", duration);
        if (adapterInfo != null && !adapterInfo.isEmpty()) {
            details.putAll(adapterInfo);
        }
        track(AdUnitEventType.INSTANCE_COLLECT_TOKEN_TIMED_OUT, details);
    }
}
