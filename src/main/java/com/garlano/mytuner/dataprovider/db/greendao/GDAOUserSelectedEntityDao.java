/*
 * Maps GDAOUserSelectedEntity to SQLite for greenDAO. createTable defines five integer columns in
 * the order the Properties ordinals give, bindValues writes an entity into statement parameters 1
 * to 5 in that order, and readEntity reads them back from consecutive cursor columns starting at
 * an offset. The key type is Void, so every key hook returns null and rows are found only through
 * queries on the Properties columns. Column order is the invariant these methods share: changing
 * it means changing createTable, both bindValues overloads and both readEntity methods together.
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
 * DAO for table "user_selected_entities".
 */
public class GDAOUserSelectedEntityDao extends AbstractDao<GDAOUserSelectedEntity, Void> {

    public static final String TABLENAME = "user_selected_entities";

    /**
     * Properties of entity GDAOUserSelectedEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column's position in createTable and its cursor offset; the false
         * flag marks that no column is a primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Subtype = new Property(2, Integer.class, "subtype", false, "SUBTYPE");
        public final static Property Timestamp = new Property(3, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property N_ord = new Property(4, Integer.class, "n_ord", false, "N_ORD");
    }

    public GDAOUserSelectedEntityDao(DaoConfig config) {
        super(config);
    }

    public GDAOUserSelectedEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because of the UNIQUE triple, a plain insert of a row whose ID, TYPE and SUBTYPE all
        // match an existing row fails with a constraint error; SQLite treats NULLs as distinct
        // there, so a row with a null in any of the three never counts as a duplicate.
        db.execSQL("CREATE TABLE " + constraint + "\"user_selected_entities\" (" +
                "\"ID\" INTEGER," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"SUBTYPE\" INTEGER," + // 2: subtype
                "\"TIMESTAMP\" INTEGER," + // 3: timestamp
                "\"N_ORD\" INTEGER," + // 4: n_ord
                "UNIQUE (\"ID\",\"TYPE\",\"SUBTYPE\"));");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user_selected_entities\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAOUserSelectedEntity entity) {
        // Statements are reused, so the bindings are cleared first: a null field is left unbound
        // and reads as NULL instead of keeping the value bound for the previous entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Integer subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindLong(3, subtype);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }

        Integer n_ord = entity.getN_ord();
        if (n_ord != null) {
            stmt.bindLong(5, n_ord);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAOUserSelectedEntity entity) {
        // Same binding as the DatabaseStatement overload above; the two must keep the same
        // parameter order.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Integer subtype = entity.getSubtype();
        if (subtype != null) {
            stmt.bindLong(3, subtype);
        }

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(4, timestamp);
        }

        Integer n_ord = entity.getN_ord();
        if (n_ord != null) {
            stmt.bindLong(5, n_ord);
        }

    }

    /**
     * With a Void key there is nothing to read, so the cursor is not touched.
     */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }

    @Override
    public GDAOUserSelectedEntity readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because getLong and getInt cannot return null;
        // offset is this entity's first column, so the code also works when other columns come
        // before it in the cursor.
        GDAOUserSelectedEntity entity = new GDAOUserSelectedEntity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // subtype
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // timestamp
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4) // n_ord
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAOUserSelectedEntity entity, int offset) {
        // Refills an existing instance with the same null handling, so a NULL column sets the
        // field to null rather than leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSubtype(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTimestamp(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setN_ord(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
    }

    /**
     * The SQLite rowId is dropped: no field of the entity is set from it.
     */
    @Override
    protected final Void updateKeyAfterInsert(GDAOUserSelectedEntity entity, long rowId) {
        // Unused: the table has no single primary key
        return null;
    }

    @Override
    public Void getKey(GDAOUserSelectedEntity entity) {
        return null;
    }

    /**
     * Any greenDAO path that asks this DAO whether an entity has a key ends in
     * UnsupportedOperationException.
     */
    @Override
    public boolean hasKey(GDAOUserSelectedEntity entity) {
        // Unused: the table has no single primary key
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
