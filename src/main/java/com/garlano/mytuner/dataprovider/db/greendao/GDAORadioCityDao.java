/*
 * Maps GDAORadioCity to the radios_cities table, which has no primary key, so the DAO uses Void as
 * its key type and every key hook returns null or refuses. Rows are written and read like those of
 * the other DAOs, but they can only be found through queries on Properties. Nothing in the schema
 * stops the same radio and city pair from appearing twice.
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
 * DAO for table "radios_cities".
 */
public class GDAORadioCityDao extends AbstractDao<GDAORadioCity, Void> {

    public static final String TABLENAME = "radios_cities";

    /**
     * Properties of entity GDAORadioCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * None of these properties is marked as primary key; their ordinals match the column order
         * in createTable and the offsets in readEntity.
         */
        public final static Property Radio = new Property(0, Long.class, "radio", false, "RADIO");
        public final static Property City = new Property(1, Long.class, "city", false, "CITY");
        public final static Property Frequency = new Property(2, String.class, "frequency", false, "FREQUENCY");
    }

    public GDAORadioCityDao(DaoConfig config) {
        super(config);
    }

    public GDAORadioCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column is PRIMARY KEY and there is no unique constraint, so rows are told apart only
        // by SQLite's hidden row id.
        db.execSQL("CREATE TABLE " + constraint + "\"radios_cities\" (" +
                "\"RADIO\" INTEGER," + // 0: radio
                "\"CITY\" INTEGER," + // 1: city
                "\"FREQUENCY\" TEXT);"); // 2: frequency
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radios_cities\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAORadioCity entity) {
        // Clearing is what lets a null radio, city or frequency go in as NULL, since the checks
        // below skip binding nulls.
        stmt.clearBindings();

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(1, radio);
        }

        Long city = entity.getCity();
        if (city != null) {
            stmt.bindLong(2, city);
        }

        String frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindString(3, frequency);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAORadioCity entity) {
        stmt.clearBindings();

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(1, radio);
        }

        Long city = entity.getCity();
        if (city != null) {
            stmt.bindLong(2, city);
        }

        String frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindString(3, frequency);
        }

    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so the result is always null whatever the cursor holds.
        return null;
    }

    @Override
    public GDAORadioCity readEntity(Cursor cursor, int offset) {
        GDAORadioCity entity = new GDAORadioCity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // radio
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // city
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // frequency
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAORadioCity entity, int offset) {
        // There is no id to set; all three columns are reloaded, nulls included.
        entity.setRadio(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCity(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFrequency(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    /**
     * The row id SQLite assigns on insert is discarded, because the entity has no field to hold
     * it.
     */
    @Override
    protected final Void updateKeyAfterInsert(GDAORadioCity entity, long rowId) {
        // Unused: the table has no single primary key
        return null;
    }

    /**
     * Always null, even for a stored row, since no field identifies a row.
     */
    @Override
    public Void getKey(GDAORadioCity entity) {
        return null;
    }

    /**
     * Every call throws UnsupportedOperationException, so base-class operations that first ask
     * whether the entity has a key cannot be used with this DAO.
     */
    @Override
    public boolean hasKey(GDAORadioCity entity) {
        // Unused: the table has no single primary key
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
