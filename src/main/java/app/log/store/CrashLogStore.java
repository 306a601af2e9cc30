package app.log.store;

import android.content.Context;

import app.ads.AppManager;
import app.ads.event.config.LogConfig;
import app.ads.log.ConfigData;

/**
 * Buffered crash log storage.
 */
public final class CrashLogStore extends LogStore {

    /** Creates a buffered store for crash log entries. */
    public CrashLogStore(Context context, LogConfig logConfig) {
        super(context, logConfig);
    }
    /** Returns the table or key that stores entries from this module, or null without a config. */
    @Override
    public final String getTableName() {
        // Returns null before the config is set, and the flush then discards buffered crash
        // entries.
        ConfigData config = AppManager.getInstance().config;
        if (config != null) {
            return config.getCrashLogId();
        }
        return null;
    }
    /** Returns the internal buffered storage type identifier. */
    @Override
    public final byte getType() {
        // Crash uses type 0, which differs from the metric, event and error stores.
        return 0;
    }
    /** Returns the level byte of this store. */
    @Override
    public final byte getLevel() {
        return 1;
    }


}
