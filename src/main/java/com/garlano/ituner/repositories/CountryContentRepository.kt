/*
 * Reads stations and regions from the local database through the app-wide DaoSession, running a
 * fresh query on every call with no caching. Regions come with a station count, which is worked
 * out by loading every station of each region.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.State
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

/**
 * The country's stations in the local database, as the screens show them.
 */
class CountryContentRepository(private val getLocation: GetLastLocationAny) {

    private val session: DaoSession
        get() = MyApplication.getInstance().daoSession

    fun getStationsWithIds(ids: List<Long>): HashMap<Long, Radio> = Radio.getAllForIds(session, ids)

    fun getTopStations(limit: Int): List<UserSelectable> = Radio.getTop(session, limit)

    fun getStationRegions(): List<RegionData> = State.getAllWithRadios(session).map {
        // Int.MAX_VALUE removes the cap, so the count covers every station of the region. This
        // costs one query per region: with 40 regions, a call runs 41 queries.
        RegionData(it.id, it.name, Radio.getAllForState(session, it.id, Int.MAX_VALUE).size)
    }
}
