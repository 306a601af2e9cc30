/*
 * Maps GDAORadioGenre objects to the two-column radios_genres table through greenDAO's
 * AbstractDao. createTable and dropTable run raw DDL, the bindValues overloads copy the two fields
 * into statement slots 1 and 2, and the readEntity overloads copy cursor columns offset and
 * offset+1 back. The table declares no primary key, so the key type is Void, readKey and getKey
 * yield null and nothing is written back after insert. Properties, createTable, bindValues and
 * readEntity all rely on the same column positions, so they must change together.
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
 * DAO for table "radios_genres".
 */
public class GDAORadioGenreDao extends AbstractDao<GDAORadioGenre, Void> {

    public static final String TABLENAME = "radios_genres";

    /**
     * Properties of entity GDAORadioGenre.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Radio = new Property(0, Long.class, "radio", false, "RADIO");
        public final static Property Genre = new Property(1, Long.class, "genre", false, "GENRE");
    }

    public GDAORadioGenreDao(DaoConfig config) {
        super(config);
    }

    public GDAORadioGenreDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"radios_genres\" (" +
                "\"RADIO\" INTEGER," + // 0: radio
                "\"GENRE\" INTEGER);"); // 1: genre
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radios_genres\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAORadioGenre entity) {
        // Compiled statements are reused, and a null field below is simply not bound; clearing
        // first makes that slot SQL NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(1, radio);
        }

        Long genre = entity.getGenre();
        if (genre != null) {
            stmt.bindLong(2, genre);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAORadioGenre entity) {
        stmt.clearBindings();

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(1, radio);
        }

        Long genre = entity.getGenre();
        if (genre != null) {
            stmt.bindLong(2, genre);
        }

    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public GDAORadioGenre readEntity(Cursor cursor, int offset) {
        // offset is the position of this table's first column in the cursor row, so with offset 3
        // radio comes from column 3 and genre from column 4; the isNull checks turn SQL NULL into
        // a null Long rather than relying on getLong.
        GDAORadioGenre entity = new GDAORadioGenre(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // radio
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // genre
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAORadioGenre entity, int offset) {
        entity.setRadio(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGenre(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected final Void updateKeyAfterInsert(GDAORadioGenre entity, long rowId) {
        // Unused: the table has no single primary key
        return null;
    }

    @Override
    public Void getKey(GDAORadioGenre entity) {
        return null;
    }

    @Override
    public boolean hasKey(GDAORadioGenre entity) {
        // Unused: the table has no single primary key
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
