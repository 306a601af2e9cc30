package app.log.store;

import android.content.Context;

import app.ads.AppManager;
import app.ads.event.config.LogConfig;

/**
 * Buffered storage for general event logs.
 */
public final class EventLogStore extends BufferedLogStore {

    /** Creates a buffered store for general event log entries. */
    public EventLogStore(Context context, LogConfig logConfig) {
        super(context, logConfig);
    }
    /** Returns the table or key that stores entries from this module. */
    @Override
    public final String getTableName() {
        // Assumes the config is already loaded; unlike the error and crash stores there is no null
        // fallback.
        return AppManager.getInstance().config.getEventLogId();
    }
    /** Returns the internal buffered storage type identifier. */
    @Override
    public final byte getType() {
        // Type 2 keeps event entries apart from the crash (0), metric (1) and error (3) stores.
        return 2;
    }
    /** Returns the level byte of this store. */
    @Override
    public final byte getLevel() {
        return 3;
    }
}
