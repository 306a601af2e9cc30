/*
 * Maps GDAORadioList objects to the radio_list table via greenDAO's AbstractDao, keyed by the Long
 * id column. bindValues fills slots 1 to 3 in column order, readEntity reads the same three
 * columns starting at a cursor offset, and readKey extracts only the id. Because ID is INTEGER
 * PRIMARY KEY, SQLite uses it as the row id, so updateKeyAfterInsert can copy the generated row id
 * back into the entity, and getKey and hasKey then report it for later updates and deletes.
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
 * DAO for table "radio_list".
 */
public class GDAORadioListDao extends AbstractDao<GDAORadioList, Long> {

    public static final String TABLENAME = "radio_list";

    /**
     * Properties of entity GDAORadioList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Rank = new Property(2, Long.class, "rank", false, "RANK");
    }

    public GDAORadioListDao(DaoConfig config) {
        super(config);
    }

    public GDAORadioListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID INTEGER PRIMARY KEY makes the column SQLite's rowid, so an insert with a null id lets
        // SQLite choose one, while a set id is stored as given.
        db.execSQL("CREATE TABLE " + constraint + "\"radio_list\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"RANK\" INTEGER);"); // 2: rank
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radio_list\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAORadioList entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound and so binds SQL NULL, which makes SQLite assign the next
            // row id on insert; an entity with id null inserted into an empty table gets id 1.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAORadioList entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id at position offset, returning null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDAORadioList readEntity(Cursor cursor, int offset) {
        GDAORadioList entity = new GDAORadioList(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // rank
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAORadioList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRank(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(GDAORadioList entity, long rowId) {
        // Copies the SQLite row id into the entity, so after inserting an entity with no id it
        // carries the new id, for example 7, and later update or delete calls find the row by it.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDAORadioList entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GDAORadioList entity) {
        // A null entity throws NullPointerException here, whereas getKey returns null for one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
