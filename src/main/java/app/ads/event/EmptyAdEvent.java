/*
 * Implements AdEvent with no state behind it: every getter returns null or zero and both mutators
 * do nothing, so setExpireTime has no effect on a later getExpireTime.
 */
package app.ads.event;

/**
 * Empty implementation that returns default values.
 */
public final class EmptyAdEvent implements AdEvent {
    public int value;

    @Override
    public String getLocalId() {
        return null;
    }

    @Override
    public long getGenTime() {
        return 0;
    }

    @Override
    public byte getType() {
        return 0;
    }

    @Override
    public byte getPriority() {
        return 0;
    }

    @Override
    public byte getStatus() {
        return 0;
    }

    @Override
    public void setExpireTime(long expireTime) {
        // no-op
    }

    @Override
    public long getExpireTime() {
        return 0;
    }

    @Override
    public org.json.JSONObject getParams() {
        return null;
    }

    @Override
    public app.ads.event.impl.PayloadSource getPayloadSource() {
        return null;
    }

    @Override
    public void reset() {
        // no-op
    }

    @Override
    public EventMeta getEventMeta() {
        return null;
    }

    /**
     * Null here, as from getLocalId and getParams, so callers that serialize events must check for
     * null before use.
     */
    @Override
    public String toJson() {
        return null;
    }
}
