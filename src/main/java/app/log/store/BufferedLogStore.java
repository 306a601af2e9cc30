/*
 * Adds no members and only forwards the context and config to LogStore, leaving type and level to
 * subclasses.
 */
package app.log.store;

import android.content.Context;

import app.ads.event.config.LogConfig;

/**
 * The event and metric stores' name for LogStore.
 */
public abstract class BufferedLogStore extends LogStore {
    public BufferedLogStore(Context context, LogConfig logConfig) {
        super(context, logConfig);
    }
}
