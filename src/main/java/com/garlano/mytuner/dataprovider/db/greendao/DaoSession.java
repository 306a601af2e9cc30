/*
 * Builds one DAO per table from a shared map of base configurations and keeps them together for
 * the life of one database session. The constructor clones each DaoConfig and gives the clone an
 * identity scope of the requested type. It then builds the DAO on that clone with this session and
 * registers the DAO under its entity class, so the base session can route calls that take only an
 * entity. The clones stay in fields so clear() can empty every scope at once. Because each session
 * clones its configs, two sessions built from the same map keep separate identity scopes.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the base configurations, each carrying this session's identity scope,
     * which clear() empties.
     */
    private final DaoConfig gDAOAppPlaybackEventDaoConfig;
    private final DaoConfig gDAOAppPodcastEventDaoConfig;
    private final DaoConfig gDAOAppUsageEventDaoConfig;
    private final DaoConfig gDAOAppVolumeChangeDaoConfig;
    private final DaoConfig gDAOCityDaoConfig;
    private final DaoConfig gDAOCountryDaoConfig;
    private final DaoConfig gDAOPodcastDaoConfig;
    private final DaoConfig gDAORadioDaoConfig;
    private final DaoConfig gDAORadioCityDaoConfig;
    private final DaoConfig gDAORadioGenreDaoConfig;
    private final DaoConfig gDAORadioListDaoConfig;
    private final DaoConfig gDAORadioListDetailDaoConfig;
    private final DaoConfig gDAOSettingsDaoConfig;
    private final DaoConfig gDAOStateDaoConfig;
    private final DaoConfig gDAOStreamDaoConfig;
    private final DaoConfig gDAOUserSelectedEntityDaoConfig;

    /**
     * Each DAO is built once in the constructor on its matching cloned config and never replaced,
     * so its getter returns the same instance for the whole session.
     */
    private final GDAOAppPlaybackEventDao gDAOAppPlaybackEventDao;
    private final GDAOAppPodcastEventDao gDAOAppPodcastEventDao;
    private final GDAOAppUsageEventDao gDAOAppUsageEventDao;
    private final GDAOAppVolumeChangeDao gDAOAppVolumeChangeDao;
    private final GDAOCityDao gDAOCityDao;
    private final GDAOCountryDao gDAOCountryDao;
    private final GDAOPodcastDao gDAOPodcastDao;
    private final GDAORadioDao gDAORadioDao;
    private final GDAORadioCityDao gDAORadioCityDao;
    private final GDAORadioGenreDao gDAORadioGenreDao;
    private final GDAORadioListDao gDAORadioListDao;
    private final GDAORadioListDetailDao gDAORadioListDetailDao;
    private final GDAOSettingsDao gDAOSettingsDao;
    private final GDAOStateDao gDAOStateDao;
    private final GDAOStreamDao gDAOStreamDao;
    private final GDAOUserSelectedEntityDao gDAOUserSelectedEntityDao;

    /**
     * The map must hold an entry for every DAO class used below; a missing entry makes get return
     * null and the following clone call throw NullPointerException, so the constructor fails. The
     * type decides what kind of identity scope each cloned config receives.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base session keeps the database handle, and it must be set before any DAO is created
        // with this session.
        super(db);

        // Cloning leaves the shared map's config untouched, so the scope set up on the clone
        // belongs to this session alone.
        gDAOAppPlaybackEventDaoConfig = daoConfigMap.get(GDAOAppPlaybackEventDao.class).clone();
        gDAOAppPlaybackEventDaoConfig.initIdentityScope(type);

        gDAOAppPodcastEventDaoConfig = daoConfigMap.get(GDAOAppPodcastEventDao.class).clone();
        gDAOAppPodcastEventDaoConfig.initIdentityScope(type);

        gDAOAppUsageEventDaoConfig = daoConfigMap.get(GDAOAppUsageEventDao.class).clone();
        gDAOAppUsageEventDaoConfig.initIdentityScope(type);

        gDAOAppVolumeChangeDaoConfig = daoConfigMap.get(GDAOAppVolumeChangeDao.class).clone();
        gDAOAppVolumeChangeDaoConfig.initIdentityScope(type);

        gDAOCityDaoConfig = daoConfigMap.get(GDAOCityDao.class).clone();
        gDAOCityDaoConfig.initIdentityScope(type);

        gDAOCountryDaoConfig = daoConfigMap.get(GDAOCountryDao.class).clone();
        gDAOCountryDaoConfig.initIdentityScope(type);

        gDAOPodcastDaoConfig = daoConfigMap.get(GDAOPodcastDao.class).clone();
        gDAOPodcastDaoConfig.initIdentityScope(type);

        gDAORadioDaoConfig = daoConfigMap.get(GDAORadioDao.class).clone();
        gDAORadioDaoConfig.initIdentityScope(type);

        gDAORadioCityDaoConfig = daoConfigMap.get(GDAORadioCityDao.class).clone();
        gDAORadioCityDaoConfig.initIdentityScope(type);

        gDAORadioGenreDaoConfig = daoConfigMap.get(GDAORadioGenreDao.class).clone();
        gDAORadioGenreDaoConfig.initIdentityScope(type);

        gDAORadioListDaoConfig = daoConfigMap.get(GDAORadioListDao.class).clone();
        gDAORadioListDaoConfig.initIdentityScope(type);

        gDAORadioListDetailDaoConfig = daoConfigMap.get(GDAORadioListDetailDao.class).clone();
        gDAORadioListDetailDaoConfig.initIdentityScope(type);

        gDAOSettingsDaoConfig = daoConfigMap.get(GDAOSettingsDao.class).clone();
        gDAOSettingsDaoConfig.initIdentityScope(type);

        gDAOStateDaoConfig = daoConfigMap.get(GDAOStateDao.class).clone();
        gDAOStateDaoConfig.initIdentityScope(type);

        gDAOStreamDaoConfig = daoConfigMap.get(GDAOStreamDao.class).clone();
        gDAOStreamDaoConfig.initIdentityScope(type);

        gDAOUserSelectedEntityDaoConfig = daoConfigMap.get(GDAOUserSelectedEntityDao.class).clone();
        gDAOUserSelectedEntityDaoConfig.initIdentityScope(type);


        // DAOs are created only after every config has its scope, because each DAO takes its
        // config when constructed. Passing this session lets DAOs with relations, such as the city
        // DAO, attach the session to the entities they handle.
        gDAOAppPlaybackEventDao = new GDAOAppPlaybackEventDao(gDAOAppPlaybackEventDaoConfig, this);
        gDAOAppPodcastEventDao = new GDAOAppPodcastEventDao(gDAOAppPodcastEventDaoConfig, this);
        gDAOAppUsageEventDao = new GDAOAppUsageEventDao(gDAOAppUsageEventDaoConfig, this);
        gDAOAppVolumeChangeDao = new GDAOAppVolumeChangeDao(gDAOAppVolumeChangeDaoConfig, this);
        gDAOCityDao = new GDAOCityDao(gDAOCityDaoConfig, this);
        gDAOCountryDao = new GDAOCountryDao(gDAOCountryDaoConfig, this);
        gDAOPodcastDao = new GDAOPodcastDao(gDAOPodcastDaoConfig, this);
        gDAORadioDao = new GDAORadioDao(gDAORadioDaoConfig, this);
        gDAORadioCityDao = new GDAORadioCityDao(gDAORadioCityDaoConfig, this);
        gDAORadioGenreDao = new GDAORadioGenreDao(gDAORadioGenreDaoConfig, this);
        gDAORadioListDao = new GDAORadioListDao(gDAORadioListDaoConfig, this);
        gDAORadioListDetailDao = new GDAORadioListDetailDao(gDAORadioListDetailDaoConfig, this);
        gDAOSettingsDao = new GDAOSettingsDao(gDAOSettingsDaoConfig, this);
        gDAOStateDao = new GDAOStateDao(gDAOStateDaoConfig, this);
        gDAOStreamDao = new GDAOStreamDao(gDAOStreamDaoConfig, this);
        gDAOUserSelectedEntityDao = new GDAOUserSelectedEntityDao(gDAOUserSelectedEntityDaoConfig, this);


        // Registering by entity class lets the base session pick the right DAO from an entity
        // alone; for example, inserting a GDAOCity goes to the city DAO. An entity class left out
        // here cannot be used through those calls.
        registerDao(GDAOAppPlaybackEvent.class, gDAOAppPlaybackEventDao);
        registerDao(GDAOAppPodcastEvent.class, gDAOAppPodcastEventDao);
        registerDao(GDAOAppUsageEvent.class, gDAOAppUsageEventDao);
        registerDao(GDAOAppVolumeChange.class, gDAOAppVolumeChangeDao);
        registerDao(GDAOCity.class, gDAOCityDao);
        registerDao(GDAOCountry.class, gDAOCountryDao);
        registerDao(GDAOPodcast.class, gDAOPodcastDao);
        registerDao(GDAORadio.class, gDAORadioDao);
        registerDao(GDAORadioCity.class, gDAORadioCityDao);
        registerDao(GDAORadioGenre.class, gDAORadioGenreDao);
        registerDao(GDAORadioList.class, gDAORadioListDao);
        registerDao(GDAORadioListDetail.class, gDAORadioListDetailDao);
        registerDao(GDAOSettings.class, gDAOSettingsDao);
        registerDao(GDAOState.class, gDAOStateDao);
        registerDao(GDAOStream.class, gDAOStreamDao);
        registerDao(GDAOUserSelectedEntity.class, gDAOUserSelectedEntityDao);
    }

    /**
     * Empties the identity scope of every table, so later loads build fresh entities instead of
     * returning cached instances; entities that callers already hold are not changed. A table
     * added to the constructor must also be added here, or its cache survives clear().
     */
    public void clear() {
        gDAOAppPlaybackEventDaoConfig.clearIdentityScope();
        gDAOAppPodcastEventDaoConfig.clearIdentityScope();
        gDAOAppUsageEventDaoConfig.clearIdentityScope();
        gDAOAppVolumeChangeDaoConfig.clearIdentityScope();
        gDAOCityDaoConfig.clearIdentityScope();
        gDAOCountryDaoConfig.clearIdentityScope();
        gDAOPodcastDaoConfig.clearIdentityScope();
        gDAORadioDaoConfig.clearIdentityScope();
        gDAORadioCityDaoConfig.clearIdentityScope();
        gDAORadioGenreDaoConfig.clearIdentityScope();
        gDAORadioListDaoConfig.clearIdentityScope();
        gDAORadioListDetailDaoConfig.clearIdentityScope();
        gDAOSettingsDaoConfig.clearIdentityScope();
        gDAOStateDaoConfig.clearIdentityScope();
        gDAOStreamDaoConfig.clearIdentityScope();
        gDAOUserSelectedEntityDaoConfig.clearIdentityScope();
    }

    /**
     * These getters only return the instances built in the constructor; none of them creates or
     * looks anything up.
     */
    public GDAOAppPlaybackEventDao getGDAOAppPlaybackEventDao() {
        return gDAOAppPlaybackEventDao;
    }

    public GDAOAppPodcastEventDao getGDAOAppPodcastEventDao() {
        return gDAOAppPodcastEventDao;
    }

    public GDAOAppUsageEventDao getGDAOAppUsageEventDao() {
        return gDAOAppUsageEventDao;
    }

    public GDAOAppVolumeChangeDao getGDAOAppVolumeChangeDao() {
        return gDAOAppVolumeChangeDao;
    }

    public GDAOCityDao getGDAOCityDao() {
        return gDAOCityDao;
    }

    public GDAOCountryDao getGDAOCountryDao() {
        return gDAOCountryDao;
    }

    public GDAOPodcastDao getGDAOPodcastDao() {
        return gDAOPodcastDao;
    }

    public GDAORadioDao getGDAORadioDao() {
        return gDAORadioDao;
    }

    public GDAORadioCityDao getGDAORadioCityDao() {
        return gDAORadioCityDao;
    }

    public GDAORadioGenreDao getGDAORadioGenreDao() {
        return gDAORadioGenreDao;
    }

    public GDAORadioListDao getGDAORadioListDao() {
        return gDAORadioListDao;
    }

    public GDAORadioListDetailDao getGDAORadioListDetailDao() {
        return gDAORadioListDetailDao;
    }

    public GDAOSettingsDao getGDAOSettingsDao() {
        return gDAOSettingsDao;
    }

    public GDAOStateDao getGDAOStateDao() {
        return gDAOStateDao;
    }

    public GDAOStreamDao getGDAOStreamDao() {
        return gDAOStreamDao;
    }

    /**
     * Last of the getters. A new table needs a config field, a DAO field, a clone with scope, a
     * DAO construction, a registration, a clear line and a getter like this one.
     */
    public GDAOUserSelectedEntityDao getGDAOUserSelectedEntityDao() {
        return gDAOUserSelectedEntityDao;
    }

}
