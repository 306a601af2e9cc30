/*
 * Maps GDAOAppUsageEvent objects to rows of the app_usage_events table and back for the
 * AbstractDao base class. The column order is fixed in four places that must agree: the Properties
 * ordinals, the CREATE TABLE text, the 1-based bind indexes and the cursor offsets in the read
 * methods. Inserts go through bindValues, after which the base class hands the new row id to
 * updateKeyAfterInsert; loads go through readKey and readEntity. The table refuses a second row
 * with the same session id and event pair.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "app_usage_events".
 */
public class GDAOAppUsageEventDao extends AbstractDao<GDAOAppUsageEvent, Long> {

    public static final String TABLENAME = "app_usage_events";

    /**
     * Properties of entity GDAOAppUsageEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the cursor offset used by the read methods and is one less than the bind
         * index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Session_id = new Property(1, String.class, "session_id", false, "SESSION_ID");
        public final static Property Event = new Property(2, String.class, "event", false, "EVENT");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
    }

    public GDAOAppUsageEventDao(DaoConfig config) {
        super(config);
    }

    public GDAOAppUsageEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The trailing space in the optional clause keeps the joined statement valid whether or
        // not the clause is present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because of the UNIQUE pair, SQLite refuses a plain insert that repeats a session id and
        // event. SQLite treats NULLs as distinct in a UNIQUE constraint, so rows with a null
        // session id never collide.
        db.execSQL("CREATE TABLE " + constraint + "\"app_usage_events\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"SESSION_ID\" TEXT," + // 1: session_id
                "\"EVENT\" TEXT," + // 2: event
                "\"DATE\" TEXT," + // 3: date
                "UNIQUE (\"SESSION_ID\",\"EVENT\"));");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_usage_events\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAOAppUsageEvent entity) {
        // The statement is reused between entities, so its bindings are cleared first. A null
        // field is then left unbound and stored as NULL, instead of keeping the previous entity's
        // value.
        stmt.clearBindings();

        // A null id is left unbound, so the INTEGER PRIMARY KEY column gets a new row id from
        // SQLite, typically one more than the largest existing id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(2, session_id);
        }

        String event = entity.getEvent();
        if (event != null) {
            stmt.bindString(3, event);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAOAppUsageEvent entity) {
        // Same bindings for the plain Android statement type; the two overloads must be changed
        // together.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String session_id = entity.getSession_id();
        if (session_id != null) {
            stmt.bindString(2, session_id);
        }

        String event = entity.getEvent();
        if (event != null) {
            stmt.bindString(3, event);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the entity's first column in the cursor. With offset 5, for example, the id is
        // read from column 5 and the date from column 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDAOAppUsageEvent readEntity(Cursor cursor, int offset) {
        // Each column is checked for NULL first, so a missing value comes back as null rather than
        // the 0 that Cursor.getLong gives for NULL.
        GDAOAppUsageEvent entity = new GDAOAppUsageEvent(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // session_id
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // event
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAOAppUsageEvent entity, int offset) {
        // Refills an existing instance in place, reading the same columns in the same order as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSession_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEvent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    /**
     * Writes the row id chosen by SQLite back into the entity, so an object inserted with a null
     * id afterwards holds its key.
     */
    @Override
    protected final Long updateKeyAfterInsert(GDAOAppUsageEvent entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDAOAppUsageEvent entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GDAOAppUsageEvent entity) {
        return entity.getId() != null;
    }

    /**
     * Returning true marks these entities as mutable, so the base class may write keys back into
     * them.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
