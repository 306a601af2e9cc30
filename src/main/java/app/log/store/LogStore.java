/*
 * Keeps the config for subclasses and passes the context on to MemoryBuffer. Each concrete store
 * states its kind and level through getType and getLevel.
 */
package app.log.store;

import android.content.Context;

import app.ads.event.config.LogConfig;

/**
 * A buffered log store of one kind (type) and level.
 */
public abstract class LogStore extends MemoryBuffer {
    public final LogConfig logConfig;

    public LogStore(Context context, LogConfig logConfig) {
        super(context);
        this.logConfig = logConfig;
    }

    public abstract byte getType();

    public abstract byte getLevel();
}
