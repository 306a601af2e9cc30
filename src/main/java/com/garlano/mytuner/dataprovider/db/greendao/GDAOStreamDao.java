/*
 * Maps GDAOStream objects to the six-column stream table through greenDAO's AbstractDao, keyed by
 * the Long id column. bindValues writes the fields into slots 1 to 6 in column order, readEntity
 * reads them back from the cursor offset, and updateKeyAfterInsert stores the generated row id in
 * the entity. When built with a DaoSession the DAO keeps it and hands it to each entity it
 * attaches, and it serves the streams of one radio through a cached, parameterised query ordered
 * by rank.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "stream".
 */
public class GDAOStreamDao extends AbstractDao<GDAOStream, Long> {

    public static final String TABLENAME = "stream";

    /**
     * Properties of entity GDAOStream.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Url = new Property(1, String.class, "url", false, "URL");
        public final static Property Rank = new Property(2, Long.class, "rank", false, "RANK");
        public final static Property Quality = new Property(3, Long.class, "quality", false, "QUALITY");
        public final static Property Radio = new Property(4, Long.class, "radio", false, "RADIO");
        public final static Property Params_json = new Property(5, String.class, "params_json", false, "PARAMS_JSON");
    }

    /**
     * Stays null when the one-argument constructor is used, in which case attachEntity passes a
     * null session to entities.
     */
    private DaoSession daoSession;

    /**
     * Built on the first _queryGDAORadio_GDAOStreamList call and reused afterwards; it holds a
     * placeholder for the radio id rather than a fixed value.
     */
    private Query<GDAOStream> gDAORadio_GDAOStreamListQuery;

    public GDAOStreamDao(DaoConfig config) {
        super(config);
    }

    public GDAOStreamDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // RADIO is the column the stream-list query matches against the given radio id; no foreign
        // key constraint ties it to another table.
        db.execSQL("CREATE TABLE " + constraint + "\"stream\" (" +
                "\"ID\" INTEGER PRIMARY KEY," + // 0: id
                "\"URL\" TEXT," + // 1: url
                "\"RANK\" INTEGER," + // 2: rank
                "\"QUALITY\" INTEGER," + // 3: quality
                "\"RADIO\" INTEGER," + // 4: radio
                "\"PARAMS_JSON\" TEXT);"); // 5: params_json
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"stream\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAOStream entity) {
        // Clearing first keeps a reused statement from carrying a previous entity's values into
        // slots whose fields are null here.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }

        Long quality = entity.getQuality();
        if (quality != null) {
            stmt.bindLong(4, quality);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(5, radio);
        }

        String params_json = entity.getParams_json();
        if (params_json != null) {
            stmt.bindString(6, params_json);
        }

    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAOStream entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        Long rank = entity.getRank();
        if (rank != null) {
            stmt.bindLong(3, rank);
        }

        Long quality = entity.getQuality();
        if (quality != null) {
            stmt.bindLong(4, quality);
        }

        Long radio = entity.getRadio();
        if (radio != null) {
            stmt.bindLong(5, radio);
        }

        String params_json = entity.getParams_json();
        if (params_json != null) {
            stmt.bindString(6, params_json);
        }

    }

    @Override
    protected final void attachEntity(GDAOStream entity) {
        // The base class does its part first; then each entity this DAO attaches receives the same
        // session the DAO was built with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public GDAOStream readEntity(Cursor cursor, int offset) {
        // Positions are relative to offset: id at offset, url at offset+1, on to params_json at
        // offset+5; each NULL column yields null.
        GDAOStream entity = new GDAOStream(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // rank
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // quality
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // radio
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // params_json
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, GDAOStream entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRank(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setQuality(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setRadio(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setParams_json(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(GDAOStream entity, long rowId) {
        // ID is INTEGER PRIMARY KEY, so the SQLite row id is the stored id and can be copied
        // straight into the entity after insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(GDAOStream entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GDAOStream entity) {
        // A null entity throws NullPointerException here, whereas getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "gDAOStreamList" to-many relationship of GDAORadio, by rank. */
    public List<GDAOStream> _queryGDAORadio_GDAOStreamList(Long radio) {
        // The lock keeps two threads from building the shared query at once; after the first call
        // the null check skips the build.
        synchronized (this) {
            if (gDAORadio_GDAOStreamListQuery == null) {
                QueryBuilder<GDAOStream> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the actual radio id is
                // supplied on each call through setParameter below.
                queryBuilder.where(Properties.Radio.eq(null));
                // T is the alias greenDAO's query builder gives the main table; ascending order
                // puts rank 1 before rank 2, and SQLite sorts rows with a NULL rank first.
                queryBuilder.orderRaw("T.\"RANK\" ASC");
                gDAORadio_GDAOStreamListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance of the cached query, so setting the
        // parameter here does not disturb other threads.
        Query<GDAOStream> query = gDAORadio_GDAOStreamListQuery.forCurrentThread();
        query.setParameter(0, radio);
        return query.list();
    }

}
