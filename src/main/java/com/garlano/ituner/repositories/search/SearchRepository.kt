package com.garlano.ituner.repositories.search

import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Country
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * Finds a station by the words of its name, in the country of the given code (the user's nearest
 * country when the code is blank or unknown).
 */
class SearchRepository(private val session: DaoSession, private val getLocation: GetLastLocationAny) {
    fun searchSingle(query: String, countryCode: String): List<UserSelectable> {
        val country = Country.getByCountryCode(session, countryCode) ?: Country.getClosestCountry(session, getLocation())
        return listOfNotNull(country?.let { Radio.searchRadio(session, query, it) })
    }
}
