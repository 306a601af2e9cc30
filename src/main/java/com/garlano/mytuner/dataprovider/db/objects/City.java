/*
 * Wraps a database city row and answers closest-city lookups for a user location. getClosest ranks
 * every city row with an SQL ordering expression, returns a new wrapper around the single best
 * row, and returns null when the location is null or no row comes back. The other getters read
 * straight from the wrapped row, and getFullName also follows its country and state relations to
 * build a display name.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOState;

import java.util.Locale;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class City implements NavigationEntityItem {
	private final GDAOCity mDbCity;

	private City(GDAOCity dbCity) {
		this.mDbCity = dbCity;
	}

	/**
	 * Returns null without touching the database when userLocation is null.
	 */
	public static City getClosest(DaoSession daoSession, @Nullable UserLocation userLocation) {
		City closestCity = null;

		if (userLocation != null) {
			// Longitude distances shrink away from the equator, we use this factor to tweak that
			// based on the user's latitude
			double latitudeFactor = Math.pow(Math.cos(Math.toRadians(userLocation.getLatitude())), 2.0);
			// Locale.US keeps the decimal point a dot so the numbers stay valid SQL. T is the
			// alias greenDAO gives the queried table. The sum is a squared planar distance, so
			// ascending order puts the nearest city first.
			String order = String.format(Locale.US, "(ABS(%1$f-T.latitude) * ABS(%1$f-T.latitude)) + (ABS(%2$f-T.longitude) * ABS(%2$f-T.longitude)) * %3$f ASC",
					userLocation.getLatitude(), userLocation.getLongitude(), latitudeFactor);
			QueryBuilder<GDAOCity> queryBuilder = daoSession.getGDAOCityDao().queryBuilder();
			queryBuilder.orderRaw(order);
			// With limit 1, unique() returns that single row, or null when the table is empty.
			queryBuilder.limit(1);
			Query<GDAOCity> query = queryBuilder.build();
			GDAOCity closestDbCity = query.unique();

			if (closestDbCity != null) {
				closestCity = new City(closestDbCity);
			}
		}

		return closestCity;
	}

	public long getCountry() {
		return mDbCity.getCountry();
	}

	public Country getCountryObject() {
		GDAOCountry dbObject = mDbCity.getCountryObject();
		return dbObject != null ? new Country(dbObject) : null;
	}

	public String getFullName() {
		GDAOCountry cobject = mDbCity == null ? null : mDbCity.getCountryObject();

		// The state name is appended only when the country uses states and the city has a state
		// row, giving "Name, State"; otherwise the plain name is returned.
		if (cobject != null && cobject.getUse_states()) {
			GDAOState sobject = mDbCity.getStateObject();
			return getName() + ((sobject != null) ? ", " + sobject.getName() : "");
		}

		return getName();
	}

	public long getId() {
		return mDbCity.getId();
	}

	public float getLatitude() {
		return mDbCity.getLatitude();
	}

	public float getLongitude() {
		return mDbCity.getLongitude();
	}

	public String getName() {
		return mDbCity.getName();
	}

	@Override
	public long getObjectId() {
		return getId();
	}

	public long getState() {
		return mDbCity.getState();
	}
}
