/*
 * Holds one city row with nullable coordinates and foreign keys to a country and a state, and
 * resolves those keys to GDAOCountry and GDAOState objects on demand. The city DAO attaches a
 * session to the entity, and the relation getters need it: they throw DaoException on an entity
 * that was never attached or that was deserialized. Each getter caches the loaded object with the
 * key it was loaded for, and it reloads whenever the key field has changed since. The relation
 * setters change the object and the key together.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;
import org.greenrobot.greendao.DaoException;

/**
 * One row of "city".
 */
public class GDAOCity implements Serializable {

    private Long id;
    private String name;
    private Float latitude;
    private Float longitude;
    /**
     * Raw country id; changing it with setCountry makes the next getCountryObject reload.
     */
    private Long country;
    private Long state;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GDAOCityDao myDao;

    public GDAOCity() {
    }

    public GDAOCity(Long id) {
        this.id = id;
    }

    public GDAOCity(Long id, String name, Float latitude, Float longitude, Long country, Long state) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.state = state;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session leaves myDao null, which marks the entity as detached.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGDAOCityDao() : null;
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

    public Float getLatitude() {
        return latitude;
    }

    public void setLatitude(Float latitude) {
        this.latitude = latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public void setLongitude(Float longitude) {
        this.longitude = longitude;
    }

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    public Long getState() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    private GDAOCountry countryObject;
    /**
     * This key is transient, so after deserialization it is null and the next get tries to reload.
     * On such a copy that reload throws, because the session fields are transient too.
     */
    private transient Long countryObject__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public GDAOCountry getCountryObject() {
        Long __key = this.country;
        // Reloads when nothing is cached yet or the key has changed. With country 5, the first
        // call loads 5 and caches that key; after setCountry(7) the keys differ, so 7 is loaded.
        // When country is null the cached key is null as well, so every call goes through the
        // detach check and a load.
        if (countryObject__resolvedKey == null || !countryObject__resolvedKey.equals(__key)) {
            __throwIfDetached();
            // The load runs outside the lock, and only the object and its key are stored together
            // under it.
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
            // Keeps the foreign key in step with the object, and passing null clears both. The
            // cached key is set to match, so with a non-null key the next get returns this object
            // without a load.
            country = countryObject == null ? null : countryObject.getId();
            countryObject__resolvedKey = country;
        }
    }

    private GDAOState stateObject;
    private transient Long stateObject__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public GDAOState getStateObject() {
        Long __key = this.state;
        // Same cache-and-reload rule as for the country, keyed on the state id.
        if (stateObject__resolvedKey == null || !stateObject__resolvedKey.equals(__key)) {
            __throwIfDetached();
            GDAOState stateObjectNew = daoSession.getGDAOStateDao().load(__key);
            synchronized (this) {
                stateObject = stateObjectNew;
                stateObject__resolvedKey = __key;
            }
        }
        return stateObject;
    }

    /** To-one relationship, resolved on first access. */
    public void setStateObject(GDAOState stateObject) {
        synchronized (this) {
            this.stateObject = stateObject;
            // Same pairing of object, key and cached key as for the country.
            state = stateObject == null ? null : stateObject.getId();
            stateObject__resolvedKey = state;
        }
    }

    private void __throwIfDetached() {
        // myDao is set only by __setDaoSession, so an entity made by a constructor and never
        // attached by the DAO throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
