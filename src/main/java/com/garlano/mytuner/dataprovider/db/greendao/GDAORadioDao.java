/*
 * Maps GDAORadio to the radio table for greenDAO's AbstractDao and, unlike the plain DAOs, hands
 * its DaoSession to every entity it attaches so the entity can run its own relation queries. The
 * eleven columns follow one order shared by Properties, createTable, the bind indices in both
 * bindValues overloads and the cursor offsets in the readEntity methods. Changing one without the
 * others shifts values into the wrong fields. Boolean fields are stored as INTEGER 1 or 0 and read
 * back as true for any nonzero value.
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
 * DAO for table "radio".
 */
public class GDAORadioDao extends AbstractDao<GDAORadio, Long> {

    public static final String TABLENAME = "radio";

    /**
     * Properties of entity GDAORadio.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is both cursor offset n and bind index n + 1; Id is the only primary-key
         * property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Country = new Property(2, Long.class, "country", false, "COUNTRY");
        public final static Property Hidden = new Property(3, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Ord = new Property(4, Long.class, "ord", false, "ORD");
        public final static Property Image_url = new Property(5, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Status = new Property(6, String.class, "status", false, "STATUS");
        public final static Property Geolocation_codes = new Property(7, String.class, "geolocation_codes", false, "GEOLOCATION_CODES");
        public final static Property Has_metadata = new Property(8, Boolean.class, "has_metadata", false, "HAS_METADATA");
        public final static Property Ignore_metadata = new Property(9, Boolean.class, "ignore_metadata", false, "IGNORE_METADATA");
        public final static Property Regional_slug = new Property(10, String.class, "regional_slug", false, "REGIONAL_SLUG");
    }

    /**
     * Stays null when the one-argument constructor is used. attachEntity then hands null to
     * entities, leaving them detached so their relation getters throw DaoException.
     */
    private DaoSession daoSession;

    public GDAORadioDao(DaoConfig config) {
        super(config);
    }

    public GDAORadioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists decides whether creating over an existing table is silently skipped or
        // fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // ID as INTEGER PRIMARY KEY aliases SQLite's row id, which updateKeyAfterInsert relies on.
        // COUNTRY holds a plain number that SQLite does not check against any table, since no
        // foreign key is declared.
        db.execSQL("CREATE TABLE " + constraint + "\"radio\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COUNTRY\" INTEGER," + // 2: country
                "\"HIDDEN\" INTEGER," + // 3: hidden
                "\"ORD\" INTEGER," + // 4: ord
                "\"IMAGE_URL\" TEXT," + // 5: image_url
                "\"STATUS\" TEXT," + // 6: status
                "\"GEOLOCATION_CODES\" TEXT," + // 7: geolocation_codes
                "\"HAS_METADATA\" INTEGER," + // 8: has_metadata
                "\"IGNORE_METADATA\" INTEGER," + // 9: ignore_metadata
                "\"REGIONAL_SLUG\" TEXT);"); // 10: regional_slug
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is absent raises an error from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radio\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAORadio entity) {
        // The statement can serve many entities, and null fields are not bound below, so without
        // this clear a null field would inherit the previous entity's value.
        stmt.clearBindings();

        // A null id leaves parameter 1 unbound, that is NULL, so SQLite assigns a new row id on
        // insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(3, country);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // For example, hidden true binds 1, false binds 0, and null binds nothing, so the
            // column stays NULL.
            stmt.bindLong(4, hidden ? 1L : 0L);
        }

        Long ord = entity.getOrd();
        if (ord != null) {
            stmt.bindLong(5, ord);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(6, image_url);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }

        String geolocation_codes = entity.getGeolocation_codes();
        if (geolocation_codes != null) {
            stmt.bindString(8, geolocation_codes);
        }

        Boolean has_metadata = entity.getHas_metadata();
        if (has_metadata != null) {
            stmt.bindLong(9, has_metadata ? 1L : 0L);
        }

        Boolean ignore_metadata = entity.getIgnore_metadata();
        if (ignore_metadata != null) {
            stmt.bindLong(10, ignore_metadata ? 1L : 0L);
        }

        String regional_slug = entity.getRegional_slug();
        if (regional_slug != null) {
            stmt.bindString(11, regional_slug);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAORadio entity) {
        // Mirrors the DatabaseStatement overload with the same indices; AbstractDao may call
        // either, so any column change must be made in both.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        Long country = entity.getCountry();
        if (country != null) {
            stmt.bindLong(3, country);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            stmt.bindLong(4, hidden ? 1L : 0L);
        }

        Long ord = entity.getOrd();
        if (ord != null) {
            stmt.bindLong(5, ord);
        }

        String image_url = entity.getImage_url();
        if (image_url != null) {
            stmt.bindString(6, image_url);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(7, status);
        }

        String geolocation_codes = entity.getGeolocation_codes();
        if (geolocation_codes != null) {
            stmt.bindString(8, geolocation_codes);
        }

        Boolean has_metadata = entity.getHas_metadata();
        if (has_metadata != null) {
            stmt.bindLong(9, has_metadata ? 1L : 0L);
        }

        Boolean ignore_metadata = entity.getIgnore_metadata();
        if (ignore_metadata != null) {
            stmt.bindLong(10, ignore_metadata ? 1L : 0L);
        }

        String regional_slug = entity.getRegional_slug();
        if (regional_slug != null) {
            stmt.bindString(11, regional_slug);
        }

    }

    @Override
    protected final void attachEntity(GDAORadio entity) {
        // The base class runs first, then the session is pushed into the entity; GDAORadio needs
        // it before getGDAOStreamList or getFrequencyDescription can work.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; column offset + 0 is ID.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDAORadio readEntity(Cursor cursor, int offset) {
        // Every column is tested with isNull before reading so SQL NULL stays Java null; for
        // example, a HIDDEN value of 2 reads back as true, because only 0 maps to false.
        GDAORadio entity = new GDAORadio(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // country
                cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // hidden
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // ord
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // image_url
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // status
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // geolocation_codes
                cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // has_metadata
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // ignore_metadata
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // regional_slug
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAORadio entity, int offset) {
        // Refills an existing instance field by field, overwriting values with null where the row
        // has NULL; the session link is not touched here.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setHidden(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setOrd(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setImage_url(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setGeolocation_codes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHas_metadata(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIgnore_metadata(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setRegional_slug(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(GDAORadio entity, long rowId) {
        // Copies the row id from the insert into the entity, so a radio inserted with a null id
        // afterwards reports the key SQLite chose, and hasKey becomes true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDAORadio entity) {
        // Accepts a null entity, unlike hasKey below, which needs a non-null argument.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GDAORadio entity) {
        // False while id is null, which is the state before the first insert when no id was given.
        return entity.getId() != null;
    }

    /**
     * Returning true lets AbstractDao modify existing instances in place, as updateKeyAfterInsert
     * does.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
