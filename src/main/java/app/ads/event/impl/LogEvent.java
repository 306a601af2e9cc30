/*
 * Holds one event's id, ranking bytes and expiry, with JSON params either given directly or built
 * once from a PayloadSource on the first getParams call; toJson wraps them with the id, genTime
 * text, priority and type. Only getParams takes the instance lock.
 */
package app.ads.event.impl;

import android.text.TextUtils;

import app.ads.event.AdEvent;

import org.json.JSONObject;

/**
 * Unified event implementation.
 * <p>
 * The params are built lazily from the payload source under the instance lock.
 */
public final class LogEvent implements AdEvent {
    public String localId;
    public PayloadSource payloadSource;
    public JSONObject params;
    public long expireTime;

    public byte type;
    public byte priority;
    public byte status;
    public long createTime;
    public String genTime;
    public app.ads.event.EventMeta eventMeta;

    public LogEvent() {
    }

    public LogEvent(String localId, PayloadSource payloadSource) {
        this.localId = localId;
        this.payloadSource = payloadSource;
    }

    public LogEvent(String localId, JSONObject params) {
        this.localId = localId;
        this.params = params;
    }

    @Override
    public String getLocalId() {
        return localId;
    }

    /**
     * Returns the numeric createTime, not the genTime text that toJson writes.
     */
    @Override
    public long getGenTime() {
        return createTime;
    }

    @Override
    public byte getType() {
        return type;
    }

    @Override
    public byte getPriority() {
        return priority;
    }

    @Override
    public byte getStatus() {
        return status;
    }

    @Override
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Builds params only when none are set and a source exists, then caches them; with neither, it
     * returns null.
     */
    @Override
    public synchronized JSONObject getParams() {
        if (params == null && payloadSource != null) {
            // The cast picks the toJson overload that takes a String.
            params = payloadSource.toJson((String) null);
        }
        return params;
    }

    @Override
    public PayloadSource getPayloadSource() {
        return payloadSource;
    }

    @Override
    public void reset() {

    }

    @Override
    public app.ads.event.EventMeta getEventMeta() {
        return eventMeta;
    }

    /**
     * Returns null for a null or empty localId. A failing put is swallowed, keeping the fields
     * already added, and a null value removes its key: id "e1", empty params, null genTime,
     * priority 2 and type 1 yield localId, event, priority and type only.
     */
    @Override
    public String toJson() {
        if (!TextUtils.isEmpty(localId)) {
            JSONObject object = new JSONObject();
            try {
                object.put("localId", localId);
                object.put("event", getParams());
                object.put("genTime", genTime);
                object.put("priority", priority);
                object.put("type", type);
            } catch (Throwable ignored) {
            }
            return object.toString();
        }
        return null;
    }
}
