/*
 * A read-only facade over the local database session, the user content repository and the
 * last-known location, giving the lists the browse tree needs. Most calls query the database
 * directly and synchronously. Podcasts are taken from the favourites, and podcast episodes come
 * from the server through PodcastsRepository.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.garlano.mytuner.dataprovider.db.objects.State
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserSelectedEntity

/**
 * The catalogue and the user's lists, as the car browse tree shows them.
 */
class AppContentRepository(
    private val session: DaoSession,
    private val userContent: UserContentRepository,
    private val getLocation: GetLastLocationAny,
) {
    fun getFavorites(): List<UserSelectedEntity> = userContent.getFavorites()

    fun getRecents(): List<UserSelectedEntity> = userContent.getRecents()

    fun getTopStations(limit: Int): List<Playable> = Radio.getTop(session, limit)

    /**
     * Counts each region's stations by loading all of them with an Int.MAX_VALUE limit, which is
     * one full query per region.
     */
    fun getStationRegions(): List<RegionData> = State.getAllWithRadios(session).map {
        RegionData(it.id, it.name, Radio.getAllForState(session, it.id, Int.MAX_VALUE).size)
    }

    fun getStationsFromRegion(regionId: Long, limit: Int): List<Playable> = Radio.getAllForState(session, regionId, limit)

    /**
     * Reads the location again on every call, then takes the 50 closest stations.
     */
    fun getNearMeStations(): List<Playable> = Radio.getClosest(session, getLocation(), NEAR_ME_LIMIT)

    fun hasStationsByRegions(): Boolean = State.getAllWithRadios(session).isNotEmpty()

    /**
     * Keeps only favourites whose selectable is a Podcast; stations and other types are dropped.
     */
    fun getPodcasts(): List<Podcast> = getFavorites().mapNotNull { it.selectable as? Podcast }

    /**
     * Asks the server; none when the request fails. Blocks on the network.
     */
    fun getPodcastEpisodes(podcastId: Long): List<Playable> = PodcastsRepository.getEpisodesForPodcast(podcastId, true).orEmpty()

    private companion object {
        // Size of the near-me list.
        const val NEAR_ME_LIMIT = 50
    }
}
