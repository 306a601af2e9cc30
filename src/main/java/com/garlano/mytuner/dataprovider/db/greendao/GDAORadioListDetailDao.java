/*
 * Maps GDAORadioListDetail objects to the keyless three-column radio_list_detail table through
 * greenDAO's AbstractDao. Writes go through bindValues, which fills slots 1 to 3 in the order
 * radio_list, radio, rank; reads go through readEntity, which takes the same three columns
 * starting at the cursor offset. With no declared key the key type is Void, so readKey, getKey and
 * updateKeyAfterInsert all yield null and rows cannot be matched back to entities by key.
 * Properties, createTable, bindValues and readEntity must keep the same column order.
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
 * DAO for table "radio_list_detail".
 */
public class GDAORadioListDetailDao extends AbstractDao<GDAORadioListDetail, Void> {

    public static final String TABLENAME = "radio_list_detail";

    /**
     * Properties of entity GDAORadioListDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Radio_list = new Property(0, Long.class, "radio_list", false, "RADIO_LIST");
        public final static Property Radio = new Property(1, Long.class, "radio", false, "RADIO");
        public final static Property Rank = new Property(2, Long.class, "rank", false, "RANK");
    }

    public GDAORadioListDetailDao(DaoConfig config) {
        super(config);
    }

    public GDAORadioListDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No PRIMARY KEY or uniqueness constraint is declared, so inserting the same radio_list
        // and radio pair twice stores two separate rows.
        db.execSQL("CREATE TABLE " + constraint + "\"radio_list_detail\" (" +
                "\"RADIO_LIST\" INTEGER," + // 0: radio_list
                "\"RADIO\" INTEGER," + // 1: radio
                "\"RANK\" INTEGER);"); // 2: rank
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radio_list_detail\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAORadioListDetail entity) {
        // Statements are reused between entities; clearing first ensures a field skipped below
        // because it is null ends up as SQL NULL, not the value bound for the previous entity.
        stmt.clearBindings();

        Long radio_list = entity.getRadio_list();
        if (radio_list != null) {
            // Bind slots start at 1 while Properties ordinals start at 0, so radio_list with
            // ordinal 0 goes to slot 1, radio to slot 2 and rank to slot 3.
            stmt.bindLong(1, radio_list);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAORadioListDetail entity) {
        stmt.clearBindings();

        Long radio_list = entity.getRadio_list();
        if (radio_list != null) {
            stmt.bindLong(1, radio_list);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(2, radio);
        }

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }

    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public GDAORadioListDetail readEntity(Cursor cursor, int offset) {
        // With offset 0 the row's columns 0, 1 and 2 become radio_list, radio and rank; any NULL
        // column gives a null Long.
        GDAORadioListDetail entity = new GDAORadioListDetail(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // radio_list
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // radio
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // rank
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAORadioListDetail entity, int offset) {
        // Overwrites all three fields of an existing instance in place, using the same column
        // positions as the constructing overload.
        entity.setRadio_list(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRadio(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRank(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Void updateKeyAfterInsert(GDAORadioListDetail entity, long rowId) {
        // Unused: the table has no single primary key
        return null;
    }

    @Override
    public Void getKey(GDAORadioListDetail entity) {
        return null;
    }

    @Override
    public boolean hasKey(GDAORadioListDetail entity) {
        // Unused: the table has no single primary key
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
