package app.ads.event;

import org.json.JSONObject;

/**
 * Unified event abstraction.
 */
public interface AdEvent {

    /**
     * Local identifier
     */
    String getLocalId();

    long getGenTime();

    /**
     * Type, priority and status are bytes, so their values range from -128 to 127.
     */
    byte getType();

    byte getPriority();

    byte getStatus();

    /**
     * Implementations may ignore this call; the empty event does.
     */
    void setExpireTime(long expireTime);

    long getExpireTime();

    /**
     * Event parameters as JSON
     */
    JSONObject getParams();

    /**
     * Source from which the params are built on demand.
     */
    app.ads.event.impl.PayloadSource getPayloadSource();

    void reset();

    /**
     * Time and order that rank events of equal priority; may be null.
     */
    EventMeta getEventMeta();

    String toJson();
}
