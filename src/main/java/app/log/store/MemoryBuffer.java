package app.log.store;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;

import app.ads.event.AdEvent;
import app.ads.log.db.LogDbHelper;
import app.ads.logging.LogUtil;
import app.ads.thread.InitHandler;

/**
 * Memory buffer of log events that is flushed to the local database.
 *
 * <p>Incoming events are appended to an in-memory list and written in one batch after a delay.</p>
 */
public abstract class MemoryBuffer {
    // A collection of log events to be inserted into the database
    public final ArrayList records;
    // Flag indicating whether a flush operation has been scheduled
    public boolean scheduled;
    // The task to flush the log events to the database
    public FlushTask flushTask;
    // Context for creating or opening the corresponding database (with DBHelper)
    public final Context context;

    /**
     * A Runnable class that handles the flushing of log events from memory to the database.
     * This task copies the collection of records in memory, clears it,
     * and saves the copied records to the database.
     */
    public final class FlushTask implements Runnable {

        /**
         * The main logic for the task, which is executed when the task runs.
         * <ol>
         *     <li>The method first synchronizes on the outer class instance (`MemoryBuffer.this`)
         *     to ensure thread safety when accessing the shared collection of records.</li>
         *
         *     <li>It then creates a copy of the in-memory records, clears the original collection,
         *     and sets a flag to indicate that the scheduled flush operation is complete.</li>
         *
         *     <li>Finally, it inserts the records into the database table returned by
         *     {@link #getTableName()}, if there is one; failures are logged and ignored.</li>
         * </ol>
         */
        @Override
        public final void run() {
            // Must be called while holding the buffer lock so the copy and clear happen as one
            // step.
            ArrayList deleteRecords;
            synchronized (MemoryBuffer.this) {
                deleteRecords = new ArrayList(records);
                records.clear();
                // Clearing the flag here lets the next addRecord schedule a new flush for records
                // that arrive during the insert.
                scheduled = false;
            }
            // The database write happens outside the lock, so addRecord is not blocked during disk
            // I/O.
            Context context = MemoryBuffer.this.context;
            String tableName = MemoryBuffer.this.getTableName();
            // With no table name the copied batch is discarded, because the records were already
            // cleared above.
            if (!TextUtils.isEmpty(tableName)) {
                try {
                    LogDbHelper.getInstance(context).dao.insert(tableName, deleteRecords);
                } catch (Throwable e) {
                    LogUtil.logDebug("insert ignore");
                }
            }

        }
    }

    public MemoryBuffer(Context context) {
        this.records = new ArrayList();
        this.scheduled = false;
        this.flushTask = new FlushTask();
        this.context = context;

    }

    public abstract String getTableName();

    /**
     * Removes the records whose local id is in the given list from the in-memory buffer.
     *
     * @param keys record keys that should be removed from memory
     */
    public final void removeRecords(AbstractList keys) {
        // A null or empty key list does nothing.
        if (keys != null && !keys.isEmpty()) {
            try {
                Iterator<AdEvent> i = records.iterator();

                while (i.hasNext()) {
                    AdEvent rec = i.next();
                    if (rec != null) {
                        String key = rec.getLocalId();
                        // Records without a local id can never match, so they stay in memory.
                        if (!TextUtils.isEmpty(key) && keys.contains(key)) {
                            i.remove();
                        }
                    }

                }
            } catch (Throwable e) {
                LogUtil.logInfo("DBInsertMemRepo", getTableName() + "deleteMemList: " + e.getMessage());
            }

        }
    }

    /** Posts the flush task on the shared init handler thread, starting that thread if needed. */
    public final void scheduleFlush() {
        // Only one flush is pending per buffer; records added before it runs join the same batch.
        if (!this.scheduled) {
            if (InitHandler.thread != null && InitHandler.thread.isAlive()) {
                if (InitHandler.handler == null) {
                    // Double-checked under the class lock so concurrent callers create only one
                    // handler.
                    synchronized (InitHandler.class) {
                        if (InitHandler.handler == null) {
                            InitHandler.handler = new Handler(InitHandler.thread.getLooper());
                        }
                    }
                }
            } else {
                // A missing or dead thread is replaced, along with a new handler bound to its
                // looper.
                synchronized (InitHandler.class) {
                    if (InitHandler.thread == null || !InitHandler.thread.isAlive()) {
                        InitHandler.thread = new HandlerThread("csj_init_handle", -1);
                        InitHandler.thread.start();
                        InitHandler.handler = new Handler(InitHandler.thread.getLooper());
                    }
                }
            }
            Handler handler = InitHandler.handler;
            Runnable task = this.flushTask;
            // Fall back to a 3 second delay when none is configured
            if (InitHandler.delayMillis <= 0) {
                InitHandler.delayMillis = 3000;
            }
            handler.postDelayed(task, InitHandler.delayMillis);
            this.scheduled = true;
        }
    }

    public final synchronized void addRecord(AdEvent record) {
        // Records without params or a local id are dropped silently; removeRecords matches on the
        // local id.
        if (record.getParams() != null) {
            String key = record.getLocalId();
            if (!TextUtils.isEmpty(key)) {
                records.add(record);
                this.scheduleFlush();
            }
        }
    }
}
