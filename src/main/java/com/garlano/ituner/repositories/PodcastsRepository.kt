package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import java.io.IOException
import timber.log.Timber

/**
 * Podcasts stored in the local database, and their episodes from the API server.
 */
object PodcastsRepository {
    private val episodes = HashMap<Long, List<PodcastEpisode>>()

    fun getLocalPodcast(podcastId: Long): Podcast? = Podcast.get(MyApplication.getInstance().daoSession, podcastId)

    /**
     * The podcast's episodes, asked of the server when refresh is set or none were fetched before;
     * null when the request fails. Blocks on the network.
     */
    fun getEpisodesForPodcast(podcastId: Long, refresh: Boolean): List<PodcastEpisode>? {
        if (!refresh) synchronized(episodes) { episodes[podcastId] }?.let { return it }
        return try {
            val artworkUrl = getLocalPodcast(podcastId)?.artworkUrl
            API.getPodcastEpisodes(AppSettingsManager.getAppCodename(), podcastId)
                .map { PodcastEpisode(it, podcastId, artworkUrl) }
                .also { synchronized(episodes) { episodes[podcastId] = it } }
        } catch (e: IOException) {
            Timber.w(e, "Episodes of podcast %d not loaded", podcastId)
            null
        }
    }
}
