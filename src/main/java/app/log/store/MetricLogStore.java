package app.log.store;

import android.content.Context;

import app.ads.AppManager;
import app.ads.event.config.LogConfig;

/**
 * Buffered storage for metric logs.
 */
public final class MetricLogStore extends BufferedLogStore {

    /** Creates a buffered store for metric log entries. */
    public MetricLogStore(Context context, LogConfig logConfig) {
        super(context, logConfig);
    }
    /** Returns the table or key that stores entries from this module. */
    @Override
    public final String getTableName() {
        // Assumes the config is already loaded; there is no null fallback here.
        return AppManager.getInstance().config.getMetricLogId();
    }
    /** Returns the internal buffered storage type identifier. */
    @Override
    public final byte getType() {
        // Type 1 keeps metric entries apart from the crash, event and error stores.
        return 1;
    }
    /** Returns the level byte of this store. */
    @Override
    public final byte getLevel() {
        return 3;
    }

}
