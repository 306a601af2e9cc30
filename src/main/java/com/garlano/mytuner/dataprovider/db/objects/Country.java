/*
 * Wraps a database country row and offers lookups that return Country objects. The list query
 * keeps only rows flagged for display and sorts them by name. Single lookups work by code, by row
 * id, or through the city nearest a user location. Each of these returns null when nothing
 * matches.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountry;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao;

import java.util.ArrayList;
import java.util.List;

public class Country implements NavigationEntityItem {
	private final GDAOCountry mDbCountry;

	public Country(GDAOCountry dbCountry) {
		this.mDbCountry = dbCountry;
	}

	/**
	 * Returns null for a null source and skips null entries, so the result can be shorter than the
	 * input.
	 */
	private static List<Country> convertList(List<GDAOCountry> source) {
		if (source == null) {
			return null;
		}

		ArrayList<Country> dest = new ArrayList<>();

		for (GDAOCountry c : source) {
			if (c != null) {
				dest.add(new Country(c));
			}
		}

		return dest;
	}

	public static List<Country> getAll(DaoSession daoSession) {
		return convertList(daoSession.getGDAOCountryDao().queryBuilder()
				.where(GDAOCountryDao.Properties.Show_in_list.eq(true))
				.orderAsc(GDAOCountryDao.Properties.Name)
				.list());
	}

	@Nullable
	public static Country getByCountryCode(DaoSession daoSession, String code) {
		// The match uses SQL LIKE, so any % or _ in code acts as a wildcard. If more than one row
		// matches, greenDAO's unique() throws instead of picking one.
		GDAOCountry dbCountry = daoSession.getGDAOCountryDao().queryBuilder()
				.where(GDAOCountryDao.Properties.Code.like(code))
				.build().unique();

		return dbCountry != null ? new Country(dbCountry) : null;
	}

	@Nullable
	public static Country getById(DaoSession daoSession, long countryId) {
		GDAOCountry dbObject = daoSession.getGDAOCountryDao().loadByRowId(countryId);
		return dbObject != null ? new Country(dbObject) : null;
	}

	public static Country getClosestCountry(DaoSession daoSession, @Nullable UserLocation userLocation) {
		Country closestCountry = null;

		if (userLocation != null) {
			// Delegates to City.getClosest and takes that city's country. It returns null when the
			// location is null, when no city is found, or when the city has no linked country.
			City closestCity = City.getClosest(daoSession, userLocation);
			if (closestCity != null) {
				closestCountry = closestCity.getCountryObject();
			}
		}

		return closestCountry;
	}

	public String getCode() {
		return mDbCountry.getCode();
	}

	public boolean getEnabled() {
		// Reports the show-in-list flag, which is the same flag getAll filters on.
		return mDbCountry.getShow_in_list();
	}

	public String getFlagUrl() {
		return mDbCountry.getFlag_url();
	}

	public long getId() {
		return mDbCountry.getId();
	}

	@NonNull
	public String getLocalFlagUrl() {
		// A code of "it" yields "drawable/country_it".
		return String.format("drawable/country_%s", getCode());
	}

	public String getName() {
		return mDbCountry.getName();
	}

	@Override
	public long getObjectId() {
		return getId();
	}

	public boolean getUseStates() {
		return mDbCountry.getUse_states();
	}
}
