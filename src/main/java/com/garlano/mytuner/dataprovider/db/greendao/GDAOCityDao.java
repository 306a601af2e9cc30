/*
 * Maps GDAOCity objects to rows of the city table and back. It also attaches its session to every
 * city it attaches, so the city can resolve its country and state. The column order is shared by
 * Properties, CREATE TABLE, the 1-based bind indexes and the read offsets, and must change in all
 * four together. The country and state columns hold plain ids; only the entity's relation getters
 * turn them into objects, through the country and state DAOs.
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
 * DAO for table "city".
 */
public class GDAOCityDao extends AbstractDao<GDAOCity, Long> {

    public static final String TABLENAME = "city";

    /**
     * Properties of entity GDAOCity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal in each Property is the read offset and one less than the bind index;
         * Country and State hold ids, not objects.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Latitude = new Property(2, Float.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(3, Float.class, "longitude", false, "LONGITUDE");
        public final static Property Country = new Property(4, Long.class, "country", false, "COUNTRY");
        public final static Property State = new Property(5, Long.class, "state", false, "STATE");
    }

    /**
     * Kept so attachEntity can hand the session to each entity; it stays null when the
     * one-argument constructor is used.
     */
    private DaoSession daoSession;

    /**
     * No session is kept with this constructor, so entities attached through it get a null
     * session, and their relation getters throw DaoException.
     */
    public GDAOCityDao(DaoConfig config) {
        super(config);
    }

    public GDAOCityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // COUNTRY and STATE are plain INTEGER columns without a REFERENCES clause, so SQLite
        // accepts ids that match no row.
        db.execSQL("CREATE TABLE " + constraint + "\"city\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"LATITUDE\" REAL," + // 2: latitude
                "\"LONGITUDE\" REAL," + // 3: longitude
                "\"COUNTRY\" INTEGER," + // 4: country
                "\"STATE\" INTEGER);"); // 5: state
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"city\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAOCity entity) {
        // Bindings are cleared because the statement is reused, so a null field is stored as NULL
        // rather than the previous city's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Float latitude = entity.getLatitude();
        if (latitude != null) {
            // Coordinates are widened from float to double for binding and narrowed again by
            // getFloat when read.
            stmt.bindDouble(3, latitude);
        }

        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }

        Long country = entity.getCountry();
        if (country != null) {
            // Only the country id is written; an object set through setCountryObject reaches the
            // table only through this id.
            stmt.bindLong(5, country);
        }

        Long state = entity.getState();
        if (state != null) {
            stmt.bindLong(6, state);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAOCity entity) {
        // Same bindings for the plain Android statement type; keep both overloads identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Float latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(3, latitude);
        }

        Float longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(4, longitude);
        }

        Long country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(5, country);
        }

        Long state = entity.getState();
        if (state != null) {
            stmt.bindLong(6, state);
        }

    }

    @Override
    protected final void attachEntity(GDAOCity entity) {
        // The base class does its part of attaching first. The session then goes to the entity,
        // which sets its myDao and so makes the relation getters usable.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id at the entity's starting column; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDAOCity readEntity(Cursor cursor, int offset) {
        // With offset 0 the columns are read in table order. With offset 6, for example, the id
        // comes from column 6 and the state from column 11.
        GDAOCity entity = new GDAOCity(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2), // latitude
                cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3), // longitude
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // country
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // state
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAOCity entity, int offset) {
        // Refilling changes the id fields but not the cached related objects. A country or state
        // id that changed no longer matches its cached key, so the next relation get reloads.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLatitude(cursor.isNull(offset + 2) ? null : cursor.getFloat(offset + 2));
        entity.setLongitude(cursor.isNull(offset + 3) ? null : cursor.getFloat(offset + 3));
        entity.setCountry(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setState(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(GDAOCity entity, long rowId) {
        // Stores the row id SQLite assigned, so the caller's object holds its key after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDAOCity entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GDAOCity entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
