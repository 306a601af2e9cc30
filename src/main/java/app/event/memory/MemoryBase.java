/*
 * add and snapshot lock the same instance, so the log thread can append while another thread
 * reads. snapshot returns a copy that later adds do not change, and nothing here ever removes an
 * item.
 */
package app.event.memory;

import java.util.ArrayList;
import java.util.List;

import sdk.ads.core.log.event.base.model.config.LogConfig;

/**
 * A named in-memory list of events of one category, filled by the log thread.
 */
public abstract class MemoryBase<T> {
    public final LogConfig config;
    public final String name;
    private final List<T> items = new ArrayList<>();

    public MemoryBase(LogConfig config, String name) {
        this.config = config;
        this.name = name;
    }

    public synchronized void add(T item) {
        items.add(item);
    }

    public synchronized List<T> snapshot() {
        return new ArrayList<>(items);
    }
}
