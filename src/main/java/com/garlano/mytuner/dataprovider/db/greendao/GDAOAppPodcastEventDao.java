/*
 * Maps GDAOAppPodcastEvent objects to rows of the app_podcast_events table for greenDAO's
 * AbstractDao with a Long key. Writes go through a bindValues overload that fills parameters 1 to
 * 7, and reads go through readKey and readEntity starting at a cursor offset. Properties, the
 * CREATE TABLE text, both bindValues overloads and both readEntity methods share one column order,
 * 0 to 6, so any column change must touch all of them.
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
 * DAO for table "app_podcast_events".
 */
public class GDAOAppPodcastEventDao extends AbstractDao<GDAOAppPodcastEvent, Long> {

    /**
     * Must stay equal to the table name written out in createTable and dropTable.
     */
    public static final String TABLENAME = "app_podcast_events";

    /**
     * Properties of entity GDAOAppPodcastEvent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the cursor offset in readEntity and one less than the bind index; only Id
         * has the primary-key flag set.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Podcast = new Property(1, Long.class, "podcast", false, "PODCAST");
        public final static Property Episode = new Property(2, Long.class, "episode", false, "EPISODE");
        public final static Property Time_played = new Property(3, Long.class, "time_played", false, "TIME_PLAYED");
        public final static Property Start_date = new Property(4, String.class, "start_date", false, "START_DATE");
        public final static Property Play_date = new Property(5, String.class, "play_date", false, "PLAY_DATE");
        public final static Property Success = new Property(6, Boolean.class, "success", false, "SUCCESS");
    }


    public GDAOAppPodcastEventDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the DaoSession to the base class along with the config.
     */
    public GDAOAppPodcastEventDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // IF NOT EXISTS turns creating an existing table into a no-op instead of an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on ID means a NULL id on insert gets a new, never-reused row id; SUCCESS
        // is an INTEGER holding 0 or 1.
        db.execSQL("CREATE TABLE " + constraint + "\"app_podcast_events\" (" +
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"PODCAST\" INTEGER," + // 1: podcast
                "\"EPISODE\" INTEGER," + // 2: episode
                "\"TIME_PLAYED\" INTEGER," + // 3: time_played
                "\"START_DATE\" TEXT," + // 4: start_date
                "\"PLAY_DATE\" TEXT," + // 5: play_date
                "\"SUCCESS\" INTEGER);"); // 6: success
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a missing table raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"app_podcast_events\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, GDAOAppPodcastEvent entity) {
        // Reused statements keep old parameters; clearing first makes each skipped null field bind
        // as NULL instead of the previous row's value.
        stmt.clearBindings();

        // A null id is left unbound so SQLite generates the key; for example, a new entity with id
        // null is inserted under the next row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long podcast = entity.getPodcast();
        if (podcast != null) {
            stmt.bindLong(2, podcast);
        }

        Long episode = entity.getEpisode();
        if (episode != null) {
            stmt.bindLong(3, episode);
        }

        Long time_played = entity.getTime_played();
        if (time_played != null) {
            stmt.bindLong(4, time_played);
        }

        String start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindString(5, start_date);
        }

        String play_date = entity.getPlay_date();
        if (play_date != null) {
            stmt.bindString(6, play_date);
        }

        // true binds 1 and false binds 0.
        Boolean success = entity.getSuccess();
        if (success != null) {
            stmt.bindLong(7, success ? 1L : 0L);
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, GDAOAppPodcastEvent entity) {
        // Same mapping as the DatabaseStatement overload, applied to Android's SQLiteStatement;
        // keep the two identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long podcast = entity.getPodcast();
        if (podcast != null) {
            stmt.bindLong(2, podcast);
        }

        Long episode = entity.getEpisode();
        if (episode != null) {
            stmt.bindLong(3, episode);
        }

        Long time_played = entity.getTime_played();
        if (time_played != null) {
            stmt.bindLong(4, time_played);
        }

        String start_date = entity.getStart_date();
        if (start_date != null) {
            stmt.bindString(5, start_date);
        }

        String play_date = entity.getPlay_date();
        if (play_date != null) {
            stmt.bindString(6, play_date);
        }

        Boolean success = entity.getSuccess();
        if (success != null) {
            stmt.bindLong(7, success ? 1L : 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // NULL in the key column gives a null key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public GDAOAppPodcastEvent readEntity(Cursor cursor, int offset) {
        // isNull guards each column because the typed getters cannot return null; success becomes
        // true for any nonzero short, so 1 gives true and 0 gives false.
        GDAOAppPodcastEvent entity = new GDAOAppPodcastEvent(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // podcast
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // episode
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // time_played
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // start_date
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // play_date
                cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // success
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, GDAOAppPodcastEvent entity, int offset) {
        // Overwrites every field of the given instance, id included, using the same offsets.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPodcast(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setEpisode(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTime_played(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStart_date(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPlay_date(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSuccess(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public final Long updateKeyAfterInsert(GDAOAppPodcastEvent entity, long rowId) {
        // Stores the rowid from the insert as the id; because ID is INTEGER PRIMARY KEY, the two
        // hold the same value.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(GDAOAppPodcastEvent entity) {
        // A null entity yields a null key.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(GDAOAppPodcastEvent entity) {
        // Reads getId directly, so the entity must not be null.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    public final boolean isEntityUpdateable() {
        // Allows the base class to refresh instances in place through the three-argument
        // readEntity.
        return true;
    }

}
