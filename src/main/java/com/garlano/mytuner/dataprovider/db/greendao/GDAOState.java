/*
 * Holds one state row and lazily resolves its GDAOCountry through the country id. Once
 * __setDaoSession has stored a session and this type's DAO, getCountryObject loads the country
 * through that session and caches it with the id it was loaded for. setCountryObject updates the
 * id, the cached object and the resolved id together, so they agree after every set.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;
import org.greenrobot.greendao.DaoException;

/**
 * One row of "state".
 */
public class GDAOState implements Serializable {

    private Long id;
    private String name;
    private Long country;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GDAOStateDao myDao;

    public GDAOState() {
    }

    public GDAOState(Long id) {
        this.id = id;
    }

    public GDAOState(Long id, String name, Long country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGDAOStateDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    private GDAOCountry countryObject;
    private transient Long countryObject__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public GDAOCountry getCountryObject() {
        Long __key = this.country;
        // Reloads only when nothing has been resolved yet or country has changed since the cached
        // load; after a load for id 3 followed by setCountry(5), the ids differ and country 5 is
        // loaded.
        if (countryObject__resolvedKey == null || !countryObject__resolvedKey.equals(__key)) {
            // Loading needs the session, so an entity never given one fails here with DaoException
            // instead of a NullPointerException on daoSession.
            __throwIfDetached();
            GDAOCountry countryObjectNew = daoSession.getGDAOCountryDao().load(__key);
            synchronized (this) {
                countryObject = countryObjectNew;
                countryObject__resolvedKey = __key;
            }
        }
        return countryObject;
    }

    /** To-one relationship, resolved on first access. */
    public void setCountryObject(GDAOCountry countryObject) {
        synchronized (this) {
            this.countryObject = countryObject;
            // Passing null clears both the object and the id; the resolved id is set to match, so
            // the next getCountryObject returns the given object without loading.
            country = countryObject == null ? null : countryObject.getId();
            countryObject__resolvedKey = country;
        }
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
