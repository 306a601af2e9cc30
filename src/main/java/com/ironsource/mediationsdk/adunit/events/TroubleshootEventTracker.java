/*
 * Reports anomalies seen by an ad unit as troubleshoot events through the inherited track, such as
 * missing settings, callbacks that arrive when not expected, failures and internal errors. Nearly
 * every method sends a single "reason" entry. That entry is stored as given even when null, since
 * none of these methods checks it for emptiness. A few methods add an Integer errorCode, an ext1
 * auction id or merged adapter info. Each call builds its own map, and the class holds nothing but
 * the sink.
 */
package com.ironsource.mediationsdk.adunit.events;

import java.util.HashMap;
import java.util.Map;

public final class TroubleshootEventTracker extends EventTracker {

    public TroubleshootEventTracker(EventSink eventSink) {
        super(eventSink);
    }

    public final void reportProviderSettingsMissing(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_PROVIDER_SETTINGS_MISSING, details);
    }

    /**
     * The unexpected-result reports come in success and failed pairs for each stage (init,
     * auction, load, reload). Within a pair only the event type differs; the reason-only payload
     * is the same.
     */
    public final void reportUnexpectedInitSuccess(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_INIT_SUCCESS, details);
    }

    public final void reportUnexpectedInitFailed(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_INIT_FAILED, details);
    }

    public final void reportUnexpectedAuctionSuccess(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_AUCTION_SUCCESS, details);
    }

    public final void reportUnexpectedAuctionFailed(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_AUCTION_FAILED, details);
    }

    /**
     * Unlike the unexpected-load reports, this one also carries the error code, autoboxed to
     * Integer.
     */
    public final void reportLoadFailed(int errorCode, String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("errorCode", errorCode);
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_LOAD_FAILED, details);
    }

    public final void reportUnexpectedLoadSuccess(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_LOAD_SUCCESS, details);
    }

    /**
     * Same payload as the unexpected load success above; only the event type marks it as a reload.
     */
    public final void reportUnexpectedReloadSuccess(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_RELOAD_SUCCESS, details);
    }

    public final void reportUnexpectedLoadFailed(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_LOAD_FAILED, details);
    }

    public final void reportUnexpectedReloadFailed(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_RELOAD_FAILED, details);
    }

    public final void reportUnexpectedShowFailed(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_SHOW_FAILED, details);
    }

    public final void reportUnexpectedClosed(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_CLOSED, details);
    }

    public final void reportUnexpectedTimeout(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_TIMEOUT, details);
    }

    public final void reportUnexpectedOpened(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_UNEXPECTED_OPENED, details);
    }

    /**
     * Carries only a reason; no error code is recorded for internal errors.
     */
    public final void reportInternalError(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_INTERNAL_ERROR, details);
    }

    /**
     * Uses a TROUBLESHOOTING_ event type rather than TROUBLESHOOT_, as the reload-exception report
     * below also does. The payload is the same single reason.
     */
    public final void reportWaterfallOverhead(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOTING_WATERFALL_OVERHEAD, details);
    }

    /**
     * The auction id goes under ext1 with no emptiness check, so a null or empty id is still sent.
     * AdEventTracker, by contrast, drops such an id.
     */
    public final void reportNotificationError(int errorCode, String reason, String auctionId) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("errorCode", errorCode);
        details.put("reason", reason);
        details.put("ext1", auctionId);
        track(AdUnitEventType.TROUBLESHOOT_NOTIFICATION_ERROR, details);
    }

    /**
     * Same errorCode-plus-reason payload as the load-failed report, under its own event type.
     */
    public final void reportAuctionSuccessfulRecoveryError(int errorCode, String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("errorCode", errorCode);
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOT_AUCTION_SUCCESSFUL_RECOVERY_ERROR, details);
    }

    public final void reportAdExpired(String auctionId) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", auctionId);
        track(AdUnitEventType.TROUBLESHOOT_AD_EXPIRED, details);
    }

    public final void reportBnReloadException(String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        track(AdUnitEventType.TROUBLESHOOTING_BN_RELOAD_EXCEPTION, details);
    }

    /**
     * Reason is put first and adapter info is merged after it, so an adapterInfo entry keyed
     * "reason" replaces the argument. A null or empty adapterInfo adds nothing.
     */
    public final void reportBiddingDataMissing(Map<String, Object> adapterInfo, String reason) {
        HashMap<String, Object> details = new HashMap<>();
        details.put("reason", reason);
        if (adapterInfo != null && !adapterInfo.isEmpty()) {
            details.putAll(adapterInfo);
        }
        track(AdUnitEventType.TROUBLESHOOT_BIDDING_DATA_MISSING, details);
    }
}
