/*
 * Maps GDAOCountry to the SQLite table country for greenDAO's AbstractDao, which runs the queries
 * and calls these methods to bind, read and key each row. Column order is shared by several
 * places: the ordinal in Properties, the position in createTable, the cursor offset in both
 * readEntity methods and the 1-based bind index in both bindValues overloads must all match.
 * Adding or moving a column therefore means editing all of them.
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
 * DAO for table "country".
 */
public class GDAOCountryDao extends AbstractDao<GDAOCountry, Long> {

    public static final String TABLENAME = "country";

    /**
     * Properties of entity GDAOCountry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key; ordinal n is cursor offset n and bind
         * index n + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Code = new Property(2, String.class, "code", false, "CODE");
        public final static Property Flag_url = new Property(3, String.class, "flag_url", false, "FLAG_URL");
        public final static Property Show_in_list = new Property(4, Boolean.class, "show_in_list", false, "SHOW_IN_LIST");
        public final static Property Use_states = new Property(5, Boolean.class, "use_states", false, "USE_STATES");
    }

    public GDAOCountryDao(DaoConfig config) {
        super(config);
    }

    public GDAOCountryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With true an existing table is left as it is; with false, creating it again fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID as INTEGER PRIMARY KEY is SQLite's row id, which updateKeyAfterInsert copies back;
        // the two flags use INTEGER columns holding 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"country\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CODE\" TEXT," + // 2: code
                "\"FLAG_URL\" TEXT," + // 3: flag_url
                "\"SHOW_IN_LIST\" INTEGER," + // 4: show_in_list
                "\"USE_STATES\" INTEGER);"); // 5: use_states
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"country\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAOCountry entity) {
        // Null fields are skipped rather than bound, so this clear is what makes them NULL instead
        // of a value left from the previous entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        String flag_url = entity.getFlag_url();
        if (flag_url != null) {
            stmt.bindString(4, flag_url);
        }

        Boolean show_in_list = entity.getShow_in_list();
        if (show_in_list != null) {
            // true binds 1, false binds 0, and null binds nothing, which leaves the column NULL.
            stmt.bindLong(5, show_in_list ? 1L : 0L);
        }

        Boolean use_states = entity.getUse_states();
        if (use_states != null) {
            stmt.bindLong(6, use_states ? 1L : 0L);
        }

    }

    /**
     * Binds exactly as the DatabaseStatement overload does; the two must change together or rows
     * would differ depending on which path wrote them.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, GDAOCountry entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(3, code);
        }

        String flag_url = entity.getFlag_url();
        if (flag_url != null) {
            stmt.bindString(4, flag_url);
        }

        Boolean show_in_list = entity.getShow_in_list();
        if (show_in_list != null) {
            stmt.bindLong(5, show_in_list ? 1L : 0L);
        }

        Boolean use_states = entity.getUse_states();
        if (use_states != null) {
            stmt.bindLong(6, use_states ? 1L : 0L);
        }

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so the same code works when
        // they do not begin at column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDAOCountry readEntity(Cursor cursor, int offset) {
        // isNull is tested before each read so SQL NULL becomes Java null rather than 0 or false;
        // a stored SHOW_IN_LIST of 2 reads back as true, since only 0 is false.
        GDAOCountry entity = new GDAOCountry(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // code
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // flag_url
                cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // show_in_list
                cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // use_states
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAOCountry entity, int offset) {
        // Overwrites every field of an existing instance, setting null wherever the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFlag_url(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShow_in_list(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setUse_states(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(GDAOCountry entity, long rowId) {
        // Gives an entity inserted with a null id the key SQLite chose.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDAOCountry entity) {
        // Accepts a null entity, unlike hasKey, which dereferences its argument.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GDAOCountry entity) {
        // False while id is null, as for a country built without an id and not yet inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
