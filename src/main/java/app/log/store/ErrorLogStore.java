package app.log.store;

import android.content.Context;

import app.ads.AppManager;
import app.ads.event.config.LogConfig;
import app.ads.log.ConfigData;

/**
 * Buffered log storage dedicated to exceptions and errors.
 */
public final class ErrorLogStore extends LogStore {

    /** Creates a buffered store for error log entries. */
    public ErrorLogStore(Context context,  LogConfig logConfig) {
        // The context is kept for opening the log database when the buffer flushes.
        super(context, logConfig);
    }
    /** Returns the table or key that stores entries from this module, or null without a config. */
    @Override
    public final String getTableName() {
        // A null table name makes the flush skip the insert, so buffered error entries are then
        // dropped.
        ConfigData config = AppManager.getInstance().config;
        if (config != null) {
            return config.getErrorLogId();
        }
        return null;
    }
    /** Returns the internal buffered storage type identifier. */
    @Override
    public final byte getType() {
        // Each store returns a different type: crash 0, metric 1, event 2, error 3.
        return 3;
    }
    /** Returns the level byte of this store. */
    @Override
    public final byte getLevel() {
        return 2;
    }

}
