/*
 * Wraps a stored radio entity as a playable item and supplies static lookups that return these
 * wrappers: nearest radios to the user, top radios per country or state, related radios by shared
 * genre, radios of a ranked list, and lookup by id, slug or search words. Each lookup builds a
 * greenDAO query or raw SQL over the radio, city, genre and list tables, then turns rows into
 * Radio objects through the private constructors or convertList. Instances only read from the
 * backing entity, except that getUrls reloads its stream list and the list lookup overwrites the
 * entity's ord with the list rank. Equality and hashing use the id alone, which lets sets drop
 * repeated radios.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LongSparseArray;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.greendao.query.Join;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class Radio extends Playable {

    /**
     * Returns visible radios whose cities fall in a box around the user, nearest city first, each
     * carrying the city name and frequency as its subtitle. A radio broadcasting in several nearby
     * cities yields several rows, and the set keeps only its first, closest one, so the list can
     * hold fewer than limit radios.
     */
    public static List<Radio> getClosest(DaoSession session, @NonNull UserLocation userLocation, int limit) {
        final double myLat = userLocation.getLatitude();
        final double myLong = userLocation.getLongitude();

        // Search box of 20 degrees around the user's location
        final double maxLat = Math.min(myLat + 20.0, 90.0);
        // Latitudes are clamped, not wrapped: myLat 80 gives maxLat 90 and minLat 60.
        final double minLat = Math.max(myLat - 20.0, -90.0);

        // Longitudes beyond the antimeridian wrap around
        double maxLong = myLong + 20.0;
        double minLong = myLong - 20.0;
        if (maxLong > 180.0) {
            maxLong -= 360.0;
        }
        // After wrapping, minLong can exceed maxLong (e.g. myLong 170 gives minLong 150, maxLong
        // -170), and the longitude filter then uses "longitude > ?3 OR longitude < ?4".
        if (minLong < -180.0) {
            // For myLong -170 this gives minLong 170 and maxLong -150, so the OR form of the
            // filter is used here as well.
            minLong += 360.0;
        }

        // Adjust for the fact that longitude degrees get smaller as we get closer to the poles
        double mult = Math.pow(Math.cos(Math.toRadians(myLat)), 2.0);

        // The ORDER BY sums the squared latitude gap and the squared longitude gap scaled by mult;
        // at myLat 60 mult is 0.25, so a 2 degree longitude gap weighs the same as a 1 degree
        // latitude gap. Ties go to the lower ord. The second column is the city name, followed by
        // ' - ' and the frequency when the frequency is not empty.
        Cursor cursor = session.getDatabase().rawQuery(
            "SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
            "FROM radio r\n" +
            "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
            "INNER JOIN city c ON rc.city=c.id\n" +
            "WHERE NOT r.hidden\n" +
            "    AND c.latitude>?1\n" +
            "    AND c.latitude<?2\n" +
            "    AND (c.longitude>?3" + (minLong > maxLong ? " OR" : " AND") + " c.longitude<?4)\n" +
            "ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC\n" +
            "LIMIT ?8"
            , new String[]{
                String.valueOf(minLat), String.valueOf(maxLat),
                String.valueOf(minLong), String.valueOf(maxLong),
                String.valueOf(myLat), String.valueOf(myLong),
                String.valueOf(mult),
                String.valueOf(limit)
        });

        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        // One compiled query with a placeholder id is reused for every cursor row; setParameter
        // swaps in each radio id before unique() runs.
        Query<GDAORadio> query = builder.where(GDAORadioDao.Properties.Id.eq(0)).build();

        cursor.moveToFirst();
        // Insertion order keeps the distance order from SQL, and because Radio equality uses the
        // id, later rows of the same radio are dropped.
        Set<Radio> radios = new LinkedHashSet<>();
        while (!cursor.isAfterLast()) {
            Long radioId = cursor.getLong(0);
            String subtitle = cursor.getString(1);

            query.setParameter(0, radioId);
            GDAORadio dbRadio = query.unique();
            // Ids with no matching radio row are skipped.
            if (dbRadio != null) {
                radios.add(new Radio(dbRadio, subtitle));
            }
            cursor.moveToNext();
        }

        cursor.close();
        return new ArrayList<>(radios);
    }

    @Nullable
    public static Radio get(final DaoSession session, long id) {
        GDAORadio dbRadio = session.getGDAORadioDao().loadByRowId(id);
        return dbRadio != null ? new Radio(dbRadio) : null;
    }

    /**
     * Fetches radios in batches, then rebuilds the list in the order of ids. Ids with no row are
     * left out, a repeated id adds the same Radio again, and hidden radios are not filtered out.
     */
    public static List<Radio> getAllForIdsSorted(final DaoSession session, List<Long> ids) {
        Map<Long, Radio> radios = getAllForIds(session, ids);
        List<Radio> sortedRadioList = new ArrayList<>(radios.size());
        for (Long id : ids) {
            Radio radio = radios.get(id);
            if (radio != null) {
                sortedRadioList.add(radio);
            }
        }
        return sortedRadioList;
    }

    /**
     * The result is keyed by radio id and has no order; duplicate ids collapse to one entry.
     */
    public static HashMap<Long, Radio> getAllForIds(final DaoSession session, List<Long> ids) {
        HashMap<Long, Radio> map = new HashMap<>();
        int i = 0;
        int batchSize = 100;

        while (i < ids.size()) {
            // Query the ids in batches
            List<Long> batchIds = ids.subList(i, Math.min(i + batchSize, ids.size()));
            // Batches of 100 keep each IN list bounded: 250 ids are queried as indexes 0-99,
            // 100-199 and 200-249, with the last slice clipped by Math.min.
            i += batchSize;
            QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
            builder.where(GDAORadioDao.Properties.Id.in(batchIds.toArray()));
            List<GDAORadio> dbRadios = builder.list();

            for (GDAORadio dbRadio : dbRadios) {
                if (dbRadio != null) {
                    map.put(dbRadio.getId(), new Radio(dbRadio));
                }
            }
        }

        return map;
    }

    /**
     * Visible radios in ascending ord, cut to limit.
     */
    public static List<Radio> getTop(final DaoSession session, int limit) {
        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        builder
            .where(GDAORadioDao.Properties.Hidden.eq(false))
            .orderAsc(GDAORadioDao.Properties.Ord)
            .limit(limit);
        return convertList(builder.list());
    }

    public static List<Radio> getTopForCountry(final DaoSession session, long countryId, int limit) {
        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        builder.where(GDAORadioDao.Properties.Country.eq(countryId));
        builder.where(GDAORadioDao.Properties.Hidden.eq(false));
        builder.orderAsc(GDAORadioDao.Properties.Ord);

        // A limit of -1 returns every visible radio of the country.
        if (limit != -1) {
            builder.limit(limit);
        }
        return convertList(builder.list());
    }

    /**
     * @param countryId the country ID to return top radios for
     * @param limit     the maximum number of radios to return
     * @return a list of top radios for the country given by nearest state to the current user
     * location if the country has states and the user's location is available, or a list
     * of top radios for the country given otherwise.
     */
    public static List<Radio> getTopForNearestState(final DaoSession session, long countryId, @Nullable UserLocation userLoc, int limit) {
        // Falls back to the country-wide top radios when the country is not found, does not use
        // states, no location is given, no closest city is found, or the closest city lies in
        // another country.
        Country country = Country.getById(session, countryId);
        if (country != null && country.getUseStates() && userLoc != null) {
            City closestCity = City.getClosest(session, userLoc);
            if (closestCity != null && closestCity.getCountry() == countryId) {
                return getAllForState(session, closestCity.getState(), limit);
            }
        }
        return getTopForCountry(session, countryId, limit);
    }


    /**
     * @param radioId   the radio to find related radios for
     * @param countryId the country the related radios must belong to
     * @param limit     the maximum number of radios to return
     * @return a list of other visible radios of the country sharing a genre with the given radio
     */
    public static List<Radio> getRelated(final DaoSession session, long radioId, long countryId, int limit) {
        // Genre ids of the source radio, collected from its genre link rows.
        List<Long> genresIDs = new ArrayList<>();

        QueryBuilder<GDAORadioGenre> genreQueryBuilder = session.getGDAORadioGenreDao().queryBuilder();
        genreQueryBuilder.where(GDAORadioGenreDao.Properties.Radio.eq(radioId));
        List<GDAORadioGenre> genres = genreQueryBuilder.list();
        for (GDAORadioGenre genre : genres) {
            genresIDs.add(genre.getGenre());
        }
        QueryBuilder<GDAORadio> radioQueryBuilder = session.getGDAORadioDao().queryBuilder();
        radioQueryBuilder.where(GDAORadioDao.Properties.Id.notEq(radioId));
        radioQueryBuilder.where(GDAORadioDao.Properties.Hidden.eq(false));
        radioQueryBuilder.where(GDAORadioDao.Properties.Country.eq(countryId));

        radioQueryBuilder.orderAsc(GDAORadioDao.Properties.Ord);
        radioQueryBuilder.limit(limit);
        // distinct is needed because the genre join gives one row per shared genre, so a radio
        // sharing two genres would otherwise appear twice.
        radioQueryBuilder.distinct();
        radioQueryBuilder.join(GDAORadioDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Radio)
            .where(GDAORadioGenreDao.Properties.Genre.in(genresIDs.toArray()));

        return convertList(radioQueryBuilder.list());
    }

    /**
     * Returns the visible radios of a radio list, sorted by their rank within that list rather
     * than by global ord. A negative limit means no limit; the SQL limit counts rows before hidden
     * radios are removed, so fewer than limit radios may come back.
     */
    public static List<Radio> getAllForRadioList(final DaoSession session, long radioListId, int limit) {
        // Maps each radio id to its rank in this list, read first so the ranks can be applied to
        // the joined radios below.
        LongSparseArray<Long> ranks = new LongSparseArray<>();
        QueryBuilder<GDAORadioListDetail> detailQueryBuilder = session.getGDAORadioListDetailDao().queryBuilder();
        detailQueryBuilder.where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId));
        Iterator<GDAORadioListDetail> detailIterator = detailQueryBuilder.listIterator();
        while (detailIterator.hasNext()) {
            GDAORadioListDetail detail = detailIterator.next();
            ranks.put(detail.getRadio(), detail.getRank());
        }

        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        builder
            .join(GDAORadioDao.Properties.Id, GDAORadioListDetail.class, GDAORadioListDetailDao.Properties.Radio)
            .where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId));

        if (limit >= 0) {
            builder.limit(limit);
        }

        List<Radio> radios = new ArrayList<>();
        Iterator<GDAORadio> radioIterator = builder.listIterator();
        while (radioIterator.hasNext()) {
            GDAORadio dbRadio = radioIterator.next();
            // Overwrites the entity's ord in memory with the list rank, so getOrd and the sort
            // below use the position in this list.
            dbRadio.setOrd(ranks.get(dbRadio.getId(), null));
            if (dbRadio.getHidden().equals(false)) {
                radios.add(new Radio(dbRadio));
            }
        }

        // Ascending rank: ranks 3, 1, 2 come back as 1, 2, 3.
        Collections.sort(radios, (r1, r2) -> Long.compare(r1.getOrd(), r2.getOrd()));
        return radios;
    }

    /**
     * Visible radios having at least one city in the given state, in ascending ord; a limit of -1
     * means no limit.
     */
    public static List<Radio> getAllForState(final DaoSession session, long state, int limit) {
        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        builder.distinct();
        builder
            .where(GDAORadioDao.Properties.Hidden.eq(false))
            .orderAsc(GDAORadioDao.Properties.Ord);
        if (limit != -1) {
            builder.limit(limit);
        }

        // Two chained joins run from radio through its city links to the city table, where the
        // state filter applies; the distinct set above merges a radio reached through several
        // cities of the same state.
        Join radioCityJoin =
            builder.join(GDAORadioDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.Radio);
        builder
            .join(radioCityJoin, GDAORadioCityDao.Properties.City, GDAOCity.class, GDAOCityDao.Properties.Id)
            .where(GDAOCityDao.Properties.State.eq(state));

        return convertList(builder.list());
    }

    /**
     * Counts the visible radios linked to the list without loading them.
     */
    public static long countForRadioList(final DaoSession session, long radioListId) {
        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        builder
            .where(GDAORadioDao.Properties.Hidden.eq(false))
            .join(GDAORadioDao.Properties.Id, GDAORadioListDetail.class, GDAORadioListDetailDao.Properties.Radio)
            .where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId));

        return builder.count();
    }

    public static List<Radio> getAll(final DaoSession session) {
        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        builder
            .where(GDAORadioDao.Properties.Hidden.eq(false))
            .orderAsc(GDAORadioDao.Properties.Ord);

        return convertList(builder.list());
    }

    @Nullable
    public static Radio getBySlug(final DaoSession session, @NonNull String slug) {
        QueryBuilder<GDAORadio> builder = session.getGDAORadioDao().queryBuilder();
        builder.where(GDAORadioDao.Properties.Regional_slug.eq(slug));
        // Matches the regional slug exactly; limit(1) keeps unique() from meeting more than one
        // row.
        builder.limit(1);
        GDAORadio dbRadio = builder.unique();
        return dbRadio != null ? new Radio(dbRadio) : null;
    }

    @Nullable
    public static Radio searchRadio(final DaoSession session, @NonNull String searchString, @NonNull Country country) {
        // A null session yields null instead of an exception.
        if (session == null) {
            return null;
        }
        QueryBuilder builder = session.getGDAORadioDao().queryBuilder();
        builder.orderAsc(GDAORadioDao.Properties.Ord);
        builder.limit(1);

        // Each word adds its own conditions, and greenDAO combines where calls with AND: 'rock fm'
        // becomes name LIKE '%rock%' AND name LIKE '%fm%', each with the country test. Apostrophes
        // are stripped from the words, and an empty word from leading spaces gives '%%', which
        // matches any name. The lowest-ord match is returned.
        String[] words = searchString.split("\\s+");
        for (String word : words) {
            String likeStr = String.format("%%%s%%", word.replace("'", ""));
            builder.where(GDAORadioDao.Properties.Country.eq(country.getId()), GDAORadioDao.Properties.Name.like(likeStr));
        }

        List<Radio> result = convertList(builder.list());
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * Backing row read by every getter; it is never reassigned.
     */
    private final GDAORadio mDbRadio;
    /**
     * Set only by getClosest, to the city and frequency text; null for every other lookup.
     */
    private final String mCustomSubtitle;

    private Radio(GDAORadio dbRadio) {
        this(dbRadio, null);
    }

    private Radio(GDAORadio dbRadio, String customSubtitle) {
        this.mDbRadio = dbRadio;
        this.mCustomSubtitle = customSubtitle;
    }

    @NonNull
    public String getAppLinkRegionalSlug() {
        // A missing slug becomes an empty string, keeping the @NonNull contract.
        String slug = mDbRadio.getRegional_slug();
        return (slug != null) ? slug : "";
    }

    public long getCountry() {
        return mDbRadio.getCountry();
    }

    public String getGeolocationCodes() {
        return mDbRadio.getGeolocation_codes();
    }

    public boolean getHasMetadata() {
        return mDbRadio.getHas_metadata();
    }

    public boolean getHidden() {
        return mDbRadio.getHidden();
    }

    public long getId() {
        return mDbRadio.getId();
    }

    public boolean getIgnoreMetadata() {
        return mDbRadio.getIgnore_metadata();
    }

    private String getImageUrl() {
        return mDbRadio.getImage_url();
    }

    // Returns the image URL with the radios path replaced by the tvos_radios path.
    @NonNull
    @Override
    public String getImageURL() {
        String imageURL = getImageUrl();
        // A missing URL yields an empty string.
        return imageURL!=null ? imageURL.replace("/radios/", "/tvos_radios/") : "";
    }

    public String getName() {
        return mDbRadio.getName();
    }

    public long getOrd() {
        return mDbRadio.getOrd();
    }

    /**
     * Exact, case-sensitive match on the stored status.
     */
    public boolean isStatusUnavailable() {
        return mDbRadio.getStatus().equals("UNAVAILABLE");
    }

    @NonNull
    @Override
    public String getMediaID() {
        // Id 42 gives "Radio:42".
        return "Radio:" + getId();
    }


    @NonNull
    @Override
    public String getTitle() {
        return getName();
    }

    @NonNull
    @Override
    public String getSubTitle(@Nullable UserLocation userLocation) {
        // The subtitle from getClosest wins when it is non-empty; otherwise the entity describes
        // its frequency for the given location, which may be null.
        if (mCustomSubtitle != null && !mCustomSubtitle.isEmpty()) {
            return mCustomSubtitle;
        } else if (mDbRadio != null) {
            return mDbRadio.getFrequencyDescription(userLocation);
        }

        return "";
    }

    @Override
    public List<StreamWrapper> getUrls() {
        List<StreamWrapper> urlWrapperList = new ArrayList<>();
        // Clearing the cached stream list makes the next get read the streams from the database
        // instead of reusing a list resolved earlier.
        mDbRadio.resetGDAOStreamList();
        List<GDAOStream> dbStreamList = mDbRadio.getGDAOStreamList();
        if (dbStreamList != null) {
            for (GDAOStream dbStream : dbStreamList) {
                // Each stream's base URL gets its ordered parameters appended as query parameters,
                // and the built URL is paired with that stream's id.
                Uri.Builder uriBuilder = Uri.parse(dbStream.deObfuscate()).buildUpon();
                for (Map.Entry<String, String> entry : dbStream.getOrderedParamsJson()) {
                    uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                }

                URLWrapper url = new URLWrapper(uriBuilder.build().toString());
                StreamWrapper wrapper = new StreamWrapper(dbStream.getId(), url);
                urlWrapperList.add(wrapper);
            }
        }

        return urlWrapperList;
    }

    @Override
    public long getObjectId() {
        return this.getId();
    }

    @Override
    public boolean isSeekable() {
        return false;
    }

    @NonNull
    @Override
    public UserSelectedEntity.MediaType getSelectedEntityType() {
        return UserSelectedEntity.MediaType.RADIO;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the id alone, so two wrappers of the same row are equal even with different
        // subtitles; hashCode below agrees with this.
        return o instanceof Radio && getId() == ((Radio) o).getId();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }

    /**
     * A null input list returns null, and null elements are skipped.
     */
    private static List<Radio> convertList(List<GDAORadio> dbRadioList) {
        if (dbRadioList == null) {
            return null;
        }

        List<Radio> list = new ArrayList<>();
        for (GDAORadio dbRadio : dbRadioList) {
            if (dbRadio != null) {
                list.add(new Radio(dbRadio));
            }
        }
        return list;
    }
}
