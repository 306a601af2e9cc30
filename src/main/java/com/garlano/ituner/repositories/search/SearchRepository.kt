/*
 * Matches station, podcast and region names against the words of a query, and every word must
 * match. Stations and podcasts are matched in SQL with LIKE patterns. Regions are matched in
 * memory, after CountryContentRepository has loaded all of them with their counts.
 */
package com.garlano.ituner.repositories.search

import com.garlano.ituner.repositories.CountryContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPodcastDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Finds a station by the words of its name, in the country of the given code (the user's nearest
 * country when the code is blank or unknown); the search screen finds stations, stored podcasts and
 * regions.
 */
class SearchRepository(private val session: DaoSession, private val getLocation: GetLastLocationAny) {
    fun searchSingle(query: String, countryCode: String): List<UserSelectable> {
        // A code that finds no country falls back to the country nearest the last known location.
        // When neither gives a country, the result is empty.
        val country = Country.getByCountryCode(session, countryCode) ?: Country.getClosestCountry(session, getLocation())
        return listOfNotNull(country?.let { Radio.searchRadio(session, query, it) })
    }

    /** Stations (by their order, hidden ones left out) and then stored podcasts whose names hold every word of the query. */
    fun search(query: String, limit: Int): List<UserSelectable> {
        // "rock  fm" becomes ["%rock%", "%fm%"]. Each where call below is ANDed, so a name must
        // hold both words.
        val words = words(query).map { "%$it%" }
        // A blank query would add no name condition and list every visible station and every
        // podcast.
        if (words.isEmpty()) return emptyList()
        val radioIds = session.gdaoRadioDao.queryBuilder().apply {
            words.forEach { where(GDAORadioDao.Properties.Name.like(it)) }
            where(GDAORadioDao.Properties.Hidden.eq(false))
        }.orderAsc(GDAORadioDao.Properties.Ord).limit(limit).list().map { it.id }
        // Podcasts have their own limit, so with a limit of 20 up to 40 results come back.
        val podcasts = session.gdaoPodcastDao.queryBuilder().apply {
            words.forEach { where(GDAOPodcastDao.Properties.Name.like(it)) }
        }.limit(limit).list().mapNotNull { Podcast.get(session, it.id) }
        return Radio.getAllForIdsSorted(session, radioIds) + podcasts
    }

    /** The regions with stations whose names hold every word of the query. */
    fun searchRegions(query: String): List<RegionData> {
        val words = words(query)
        if (words.isEmpty()) return emptyList()
        // Every region is loaded and counted before the filter runs. Matching here is
        // case-insensitive.
        return CountryContentRepository(getLocation).getStationRegions().filter { region -> words.all { region.name.contains(it, ignoreCase = true) } }
    }

    /**
     * For "  " the trimmed text splits into [""], which the filter drops, leaving no words.
     */
    private fun words(query: String) = query.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
}
