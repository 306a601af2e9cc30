/*
 * An immutable pair fixed at construction and only read back, so one instance can be shared across
 * threads.
 */
package app.ads.event;

/**
 * When an event was made and its sequence number, used to order events of equal priority.
 */
public final class EventMeta {
    private final long time;
    private final long order;

    public EventMeta(long time, long order) {
        this.time = time;
        this.order = order;
    }

    public long getTime() {
        return time;
    }

    public long getOrder() {
        return order;
    }
}
