/*
 * Maps GDAOAppVolumeChange objects to rows of the app_volume_changes table and back for the
 * AbstractDao base class. Inserts bind the four fields by index, and the base class then passes
 * the new row id to updateKeyAfterInsert; loads read the same four columns from a cursor starting
 * at a given offset. The Properties ordinals, the CREATE TABLE column order, the bind indexes and
 * the read offsets must all match. The volumes cross the database boundary as doubles and come
 * back as floats.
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
 * DAO for table "app_volume_changes".
 */
public class GDAOAppVolumeChangeDao extends AbstractDao<GDAOAppVolumeChange, Long> {

    public static final String TABLENAME = "app_volume_changes";

    /**
     * Properties of entity GDAOAppVolumeChange.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal in each Property is the read offset and one less than the bind index; the
         * true flag marks Id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Date = new Property(1, String.class, "date", false, "DATE");
        public final static Property Start_volume = new Property(2, Float.class, "start_volume", false, "START_VOLUME");
        public final static Property End_volume = new Property(3, Float.class, "end_volume", false, "END_VOLUME");
    }

    public GDAOAppVolumeChangeDao(DaoConfig config) {
        super(config);
    }

    public GDAOAppVolumeChangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // There is no UNIQUE constraint here, so identical volume changes are each stored as a
        // separate row. Both volume columns are REAL.
        db.execSQL("CREATE TABLE " + constraint + "\"app_volume_changes\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"DATE\" TEXT," + // 1: date
                "\"START_VOLUME\" REAL," + // 2: start_volume
                "\"END_VOLUME\" REAL);"); // 3: end_volume
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_volume_changes\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAOAppVolumeChange entity) {
        // Bindings are cleared because the statement is reused, so a null field is stored as NULL
        // rather than the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }

        Float start_volume = entity.getStart_volume();
        if (start_volume != null) {
            // The Float is widened to double for binding. For example, 0.1f is stored as
            // 0.10000000149011612 and reads back as 0.1f through getFloat, so values survive the
            // round trip but do not equal the double 0.1 in an SQL comparison.
            stmt.bindDouble(3, start_volume);
        }

        Float end_volume = entity.getEnd_volume();
        if (end_volume != null) {
            stmt.bindDouble(4, end_volume);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAOAppVolumeChange entity) {
        // Same bindings for the plain Android statement type; keep both overloads identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(2, date);
        }

        Float start_volume = entity.getStart_volume();
        if (start_volume != null) {
            stmt.bindDouble(3, start_volume);
        }

        Float end_volume = entity.getEnd_volume();
        if (end_volume != null) {
            stmt.bindDouble(4, end_volume);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at the entity's starting column; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDAOAppVolumeChange readEntity(Cursor cursor, int offset) {
        // Columns are read from offset to offset + 3 in table order, each checked for NULL first,
        // because getFloat would otherwise turn a NULL into 0.
        GDAOAppVolumeChange entity = new GDAOAppVolumeChange(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // date
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // start_volume
                cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3) // end_volume
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAOAppVolumeChange entity, int offset) {
        // Refills an existing instance from the same columns as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDate(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStart_volume(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setEnd_volume(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(GDAOAppVolumeChange entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDAOAppVolumeChange entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GDAOAppVolumeChange entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
