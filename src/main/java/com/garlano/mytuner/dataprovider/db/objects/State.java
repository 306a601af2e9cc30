/*
 * Wraps greenDAO state rows in State objects and offers static queries that load them through a
 * DaoSession, sorted by name. Each query builds a QueryBuilder on the state DAO. It may filter by
 * country. The radio queries also join through cities, radio-city links and radios, keeping only
 * states that have a radio that is not hidden. The rows found then pass through convertList.
 * Instances are only built from non-null rows, and the getters and setters read and write that
 * wrapped row.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOState;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class State implements NavigationEntityItem
{

    private final GDAOState mDbState;

    private State(GDAOState state)
    {
        this.mDbState = state;
    }


    // helper methods

    private static List<State> convertList( List<GDAOState> list )
    {
        // A null list gives null back rather than an empty list, so callers of the query methods
        // may get either.
        if (list == null) { return null; }

        final List<State> converted = new ArrayList<>();
        for (GDAOState item : list) {
            // Null rows are dropped, so the result can be shorter than the list it came from.
            if (item == null) { continue; }
            converted.add(new State(item));
        }
        return converted;
    }


    // static query methods

    public static State get(DaoSession session, long stateId)
    {
        // A missing row id yields null instead of a wrapper around nothing.
        final GDAOState state = session.getGDAOStateDao().loadByRowId(stateId);
        return (state != null ? new State(state) : null);
    }

    public static List<State> getAll(DaoSession session)
    {
        final QueryBuilder<GDAOState> queryBuilder = session.getGDAOStateDao().queryBuilder();
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);

        final List<GDAOState> list = queryBuilder.list();
        return convertList(list);
    }

    public static List<State> getAllForCountry(DaoSession session, long countryId)
    {
        final QueryBuilder<GDAOState> queryBuilder = session.getGDAOStateDao().queryBuilder();
        queryBuilder.where(GDAOStateDao.Properties.Country.eq(countryId));
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);

        final List<GDAOState> list = queryBuilder.list();
        return convertList(list);
    }

    public static List<State> getAllWithRadios(DaoSession session)
    {
        // raw type: the nested joins change the entity type of each join
        final QueryBuilder queryBuilder = session.getGDAOStateDao().queryBuilder();
        // Name ordering is applied before the joins, so the result stays alphabetical whatever the
        // join order.
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);
        // Without distinct, a state would appear once per matching radio: a state with three
        // cities that each carry one visible radio would come back three times.
        queryBuilder.distinct();

        // The joins chain state.Id to city.State, city.Id to radioCity.City, and radioCity.Radio
        // to radio.Id. The Hidden filter sits on the innermost radio join, so states whose only
        // radios are hidden are left out.
        queryBuilder.join(
                queryBuilder.join(
                        queryBuilder.join(GDAOStateDao.Properties.Id, GDAOCity.class, GDAOCityDao.Properties.State),
                        GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City),
                GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                .where(GDAORadioDao.Properties.Hidden.eq(false));

        final List<GDAOState> list = queryBuilder.list();
        return convertList(list);
    }

    public static List<State> getAllWithRadiosForCountry(DaoSession session, long countryId)
    {
        // raw type: the nested joins change the entity type of each join
        final QueryBuilder queryBuilder = session.getGDAOStateDao().queryBuilder();
        queryBuilder.distinct();
        // The country condition is combined with the joins below, so only states in that country
        // that have a visible radio are returned.
        queryBuilder.where(GDAOStateDao.Properties.Country.eq(countryId));
        queryBuilder.orderAsc(GDAOStateDao.Properties.Name);

        queryBuilder.join(
                queryBuilder.join(
                        queryBuilder.join(GDAOStateDao.Properties.Id, GDAOCity.class, GDAOCityDao.Properties.State),
                        GDAOCityDao.Properties.Id, GDAORadioCity.class, GDAORadioCityDao.Properties.City),
                GDAORadioCityDao.Properties.Radio, GDAORadio.class, GDAORadioDao.Properties.Id)
                .where(GDAORadioDao.Properties.Hidden.eq(false));

        final List<GDAOState> list = queryBuilder.list();
        return convertList(list);
    }


    // public methods

    public long getCountry()
    {
        // The getters fall back to 0 or null when no row is wrapped.
        return (mDbState != null ? mDbState.getCountry() : 0);
    }

    public long getId()
    {
        return (mDbState != null ? mDbState.getId() : 0);
    }

    public String getName()
    {
        return (mDbState != null ? mDbState.getName() : null);
    }

    /**
     * The navigation identity is simply the state's row id.
     */
    @Override
    public long getObjectId() { return getId(); }

    /**
     * The setters change only the wrapped row in memory, and no insert or update is issued here.
     */
    public void setCountry(long country)
    {
        mDbState.setCountry(country);
    }

    public void setId(long id)
    {
        mDbState.setId(id);
    }

    public void setName(String name)
    {
        mDbState.setName(name);
    }



}
