/*
 * Holds the greenDAO schema together. It registers a configuration for every DAO, opens sessions
 * that share those configurations over one database, and creates or drops every table.
 * SCHEMA_VERSION goes both to the master and to OpenHelper, whose onCreate builds all the tables
 * in a brand-new database file.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1047000): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Android's open helper compares this number with the version stored in the database file. It
     * runs onCreate for a new file and takes the upgrade path when the stored version is older.
     */
    public static final int SCHEMA_VERSION = 1047000;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists, each statement is CREATE TABLE IF NOT EXISTS and tables already
        // present are left untouched. Without it, an existing table makes the call throw.
        GDAOAppPlaybackEventDao.createTable(db, ifNotExists);
        GDAOAppPodcastEventDao.createTable(db, ifNotExists);
        GDAOAppUsageEventDao.createTable(db, ifNotExists);
        GDAOAppVolumeChangeDao.createTable(db, ifNotExists);
        GDAOCityDao.createTable(db, ifNotExists);
        GDAOCountryDao.createTable(db, ifNotExists);
        GDAOPodcastDao.createTable(db, ifNotExists);
        GDAORadioDao.createTable(db, ifNotExists);
        GDAORadioCityDao.createTable(db, ifNotExists);
        GDAORadioGenreDao.createTable(db, ifNotExists);
        GDAORadioListDao.createTable(db, ifNotExists);
        GDAORadioListDetailDao.createTable(db, ifNotExists);
        GDAOSettingsDao.createTable(db, ifNotExists);
        GDAOStateDao.createTable(db, ifNotExists);
        GDAOStreamDao.createTable(db, ifNotExists);
        GDAOUserSelectedEntityDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists, a missing table is skipped; without it, dropping a missing table throws.
        // Either way, every row in the dropped tables is lost.
        GDAOAppPlaybackEventDao.dropTable(db, ifExists);
        GDAOAppPodcastEventDao.dropTable(db, ifExists);
        GDAOAppUsageEventDao.dropTable(db, ifExists);
        GDAOAppVolumeChangeDao.dropTable(db, ifExists);
        GDAOCityDao.dropTable(db, ifExists);
        GDAOCountryDao.dropTable(db, ifExists);
        GDAOPodcastDao.dropTable(db, ifExists);
        GDAORadioDao.dropTable(db, ifExists);
        GDAORadioCityDao.dropTable(db, ifExists);
        GDAORadioGenreDao.dropTable(db, ifExists);
        GDAORadioListDao.dropTable(db, ifExists);
        GDAORadioListDetailDao.dropTable(db, ifExists);
        GDAOSettingsDao.dropTable(db, ifExists);
        GDAOStateDao.dropTable(db, ifExists);
        GDAOStreamDao.dropTable(db, ifExists);
        GDAOUserSelectedEntityDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registered class gets a DaoConfig in daoConfigMap, which every session is built
        // from. A DAO left out here is absent from those sessions.
        registerDaoClass(GDAOAppPlaybackEventDao.class);
        registerDaoClass(GDAOAppPodcastEventDao.class);
        registerDaoClass(GDAOAppUsageEventDao.class);
        registerDaoClass(GDAOAppVolumeChangeDao.class);
        registerDaoClass(GDAOCityDao.class);
        registerDaoClass(GDAOCountryDao.class);
        registerDaoClass(GDAOPodcastDao.class);
        registerDaoClass(GDAORadioDao.class);
        registerDaoClass(GDAORadioCityDao.class);
        registerDaoClass(GDAORadioGenreDao.class);
        registerDaoClass(GDAORadioListDao.class);
        registerDaoClass(GDAORadioListDetailDao.class);
        registerDaoClass(GDAOSettingsDao.class);
        registerDaoClass(GDAOStateDao.class);
        registerDaoClass(GDAOStreamDao.class);
        registerDaoClass(GDAOUserSelectedEntityDao.class);
    }

    public DaoSession newSession() {
        // Session scope caches loaded entities by key, so loading the same row twice in one
        // session gives back the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // With IdentityScopeType.None there is no such cache, and each load returns fresh objects.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // onCreate runs only for a database that has no tables yet, so plain CREATE TABLE
            // statements are enough.
            createAllTables(db, false);
        }
    }
}
