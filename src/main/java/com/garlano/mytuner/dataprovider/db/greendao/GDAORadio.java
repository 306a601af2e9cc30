/*
 * Holds one row of the radio table and also keeps the DaoSession that attached it, so it can run
 * further queries itself. It offers a lazily cached list of GDAOStream rows and a frequency
 * description, built by reading radios_cities and then loading each linked city. GDAORadioDao
 * supplies the session through __setDaoSession. Until then, or after deserialization (the session
 * fields are transient), both query methods throw DaoException.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import com.garlano.mytuner.dataprovider.db.objects.UserLocation;

import java.io.Serializable;
import java.util.List;
import org.greenrobot.greendao.DaoException;

/**
 * One row of "radio".
 */
public class GDAORadio implements Serializable {

    private Long id;
    private String name;
    private Long country;
    private Boolean hidden;
    private Long ord;
    private String image_url;
    private String status;
    private String geolocation_codes;
    private Boolean has_metadata;
    private Boolean ignore_metadata;
    private String regional_slug;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GDAORadioDao myDao;

    public GDAORadio() {
    }

    public GDAORadio(Long id) {
        this.id = id;
    }

    public GDAORadio(Long id, String name, Long country, Boolean hidden, Long ord, String image_url, String status, String geolocation_codes, Boolean has_metadata, Boolean ignore_metadata, String regional_slug) {
        this.id = id;
        this.name = name;
        this.country = country;
        this.hidden = hidden;
        this.ord = ord;
        this.image_url = image_url;
        this.status = status;
        this.geolocation_codes = geolocation_codes;
        this.has_metadata = has_metadata;
        this.ignore_metadata = ignore_metadata;
        this.regional_slug = regional_slug;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null and __throwIfDetached then rejects
        // the lazy queries.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGDAORadioDao() : null;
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

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public Long getOrd() {
        return ord;
    }

    public void setOrd(Long ord) {
        this.ord = ord;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGeolocation_codes() {
        return geolocation_codes;
    }

    public void setGeolocation_codes(String geolocation_codes) {
        this.geolocation_codes = geolocation_codes;
    }

    public Boolean getHas_metadata() {
        return has_metadata;
    }

    public void setHas_metadata(Boolean has_metadata) {
        this.has_metadata = has_metadata;
    }

    public Boolean getIgnore_metadata() {
        return ignore_metadata;
    }

    public void setIgnore_metadata(Boolean ignore_metadata) {
        this.ignore_metadata = ignore_metadata;
    }

    public String getRegional_slug() {
        return regional_slug;
    }

    public void setRegional_slug(String regional_slug) {
        this.regional_slug = regional_slug;
    }

    /**
     * Null means not loaded yet; it is null again after resetGDAOStreamList.
     */
    private List<GDAOStream> gDAOStreamList;

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<GDAOStream> getGDAOStreamList() {
        // The query runs outside the lock, so two threads may both query. The re-check inside the
        // synchronized block keeps only the first result, and every caller then gets that same
        // list.
        if (gDAOStreamList == null) {
            __throwIfDetached();
            // Delegates to GDAOStreamDao with this radio's id; the result is cached as returned,
            // so later row changes stay unseen until resetGDAOStreamList.
            List<GDAOStream> gDAOStreamListNew = daoSession.getGDAOStreamDao()._queryGDAORadio_GDAOStreamList(id);
            synchronized (this) {
                if (gDAOStreamList == null) {
                    gDAOStreamList = gDAOStreamListNew;
                }
            }
        }
        return gDAOStreamList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGDAOStreamList() {
        gDAOStreamList = null;
    }

    /**
     * "City - frequency" of this radio's city nearest to the user (its first city when the location
     * is unknown), only the city name when that city has no frequency, and "" without cities.
     */
    public String getFrequencyDescription(UserLocation userLocation) {
        __throwIfDetached();
        // Queries every radios_cities row for this radio; if there are none, the empty description
        // is returned.
        List<GDAORadioCity> radioCities = daoSession.getGDAORadioCityDao().queryBuilder()
                .where(GDAORadioCityDao.Properties.Radio.eq(id)).list();
        String description = "";
        double bestDistance = Double.MAX_VALUE;
        for (GDAORadioCity radioCity : radioCities) {
            // A link whose city id matches no city row is skipped rather than treated as an error.
            GDAOCity city = daoSession.getGDAOCityDao().load(radioCity.getCity());
            if (city == null) {
                continue;
            }
            // With no location every city scores 0, so the strict comparison below keeps the first
            // city loaded.
            double distance = 0;
            if (userLocation != null) {
                // Ranks cities by squared degree distance, with longitude scaled by the squared
                // cosine of the user's latitude because dLong is squared too. For example, at
                // latitude 60 the factor is 0.25, so a city 1 degree of latitude and 2 of
                // longitude away scores 1 + 4 * 0.25 = 2. That beats a city 1.5 degrees due north,
                // which scores 2.25.
                double latitudeFactor = Math.pow(Math.cos(Math.toRadians(userLocation.getLatitude())), 2.0);
                double dLat = userLocation.getLatitude() - city.getLatitude();
                double dLong = userLocation.getLongitude() - city.getLongitude();
                distance = dLat * dLat + dLong * dLong * latitudeFactor;
            }
            if (distance < bestDistance) {
                bestDistance = distance;
                String frequency = radioCity.getFrequency();
                // A null or empty frequency gives only the city name; a frequency of "98.1" gives
                // the name followed by " - 98.1".
                description = city.getName() + (frequency != null && !frequency.isEmpty() ? " - " + frequency : "");
            }
        }
        return description;
    }

    private void __throwIfDetached() {
        // myDao is non-null only after __setDaoSession received a session, so this rejects
        // entities created directly or deserialized.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }
}
