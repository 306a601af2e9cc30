/*
 * Pairs one SendConfig with a list of events; both references are stored as given, without
 * copying.
 */
package app.ads.batch;

import app.ads.event.AdEvent;

import java.util.List;

public final class EventBatch {
    public final SendConfig config;
    public final List<AdEvent> events;

    public EventBatch(SendConfig config, List<AdEvent> events) {
        this.config = config;
        this.events = events;
    }
}
