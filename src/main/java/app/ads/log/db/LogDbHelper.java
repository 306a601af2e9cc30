/*
 * One database helper per process, shared through getInstance. Its Dao writes batches of events
 * into a table named by the caller. No schema is set up when the database opens, which is why the
 * create and upgrade hooks are empty, so a table comes into being only when insert first writes to
 * it.
 */
package app.ads.log.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.ads.event.AdEvent;

/**
 * The local log database; each log store has its own table, made on its first insert.
 */
public final class LogDbHelper extends SQLiteOpenHelper {
    private static volatile LogDbHelper instance;

    public final Dao dao = new Dao();

    private LogDbHelper(Context context) {
        super(context, "csj_log.db", null, 1);
    }

    public static LogDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (LogDbHelper.class) {
                if (instance == null) {
                    // Built from the application context so the singleton holds no Activity. The
                    // volatile field and the second check make sure only one instance is ever
                    // created.
                    instance = new LogDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public final class Dao {
        /**
         * Writes each event as (id, value, gen_time, retry) in one transaction; a repeated id
         * replaces the earlier row.
         */
        public synchronized void insert(String table, ArrayList records) {
            // Batches are serialized because insert is synchronized on this Dao. An empty list
            // still creates the table and commits an empty transaction.
            SQLiteDatabase db = getWritableDatabase();
            // The table name is quoted as an SQL identifier, with inner quotes doubled, so any
            // store name becomes exactly one table name.
            String name = "\"" + table.replace("\"", "\"\"") + "\"";
            // This runs on every insert, and IF NOT EXISTS makes repeats harmless. retry is never
            // written here, so new rows and replaced rows start at 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name
                    + " (id TEXT PRIMARY KEY, value TEXT, gen_time INTEGER, retry INTEGER DEFAULT 0)");
            db.beginTransaction();
            try {
                for (Object record : records) {
                    // Every element must be an AdEvent. A failed cast ends the loop before
                    // setTransactionSuccessful, so the whole batch rolls back.
                    AdEvent event = (AdEvent) record;
                    ContentValues values = new ContentValues();
                    values.put("id", event.getLocalId());
                    values.put("value", event.toJson());
                    values.put("gen_time", event.getGenTime());
                    db.insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
