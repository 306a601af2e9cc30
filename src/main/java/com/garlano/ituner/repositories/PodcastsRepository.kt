/*
 * Looks up a podcast in the local database and, for details the local copy lacks, on the API
 * server. Each successful server answer is kept per podcast id for the life of the process. An
 * episode fetch takes its artwork from the local podcast first and falls back to the server's
 * info, which also fills the info map.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.api.API
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.PodcastEpisode
import java.util.concurrent.ConcurrentHashMap
import timber.log.Timber

/**
 * Podcasts stored in the local database, and their details and episodes from the API server
 * (kept in memory once fetched).
 */
object PodcastsRepository {
    /**
     * Filled only on success, so a failed fetch is tried again on the next call. Two threads
     * asking at once may both hit the network, and the later write wins.
     */
    private val infos = ConcurrentHashMap<Long, Podcast>()
    private val episodes = ConcurrentHashMap<Long, List<PodcastEpisode>>()

    fun getLocalPodcast(podcastId: Long): Podcast? = Podcast.get(MyApplication.getInstance().daoSession, podcastId)

    /**
     * The podcast as the server describes it, or null when it can't be had. Blocks on the network
     * the first time.
     */
    fun getPodcastInfo(podcastId: Long): Podcast? = infos[podcastId] ?: runCatching {
        API.getPodcastInfo(podcastId).let { Podcast(it.id, it.name, it.description, it.artistName, it.artworkUrl) }
    }.onFailure { Timber.w(it, "Podcast info") }.getOrNull()?.also { infos[podcastId] = it }

    /**
     * The podcast's episodes in the server's order, asked again when forceReload; null when the
     * request fails. Blocks on the network.
     */
    fun getEpisodesForPodcast(podcastId: Long, forceReload: Boolean): List<PodcastEpisode>? {
        if (!forceReload) episodes[podcastId]?.let { return it }
        // Episodes carry the podcast's artwork. When neither the database nor the server has the
        // podcast, they get a null URL and are still fetched.
        val artworkUrl = (getLocalPodcast(podcastId) ?: getPodcastInfo(podcastId))?.artworkUrl
        return runCatching { API.getPodcastEpisodes(podcastId).map { PodcastEpisode(it, podcastId, artworkUrl) } }
            .onFailure { Timber.w(it, "Podcast episodes") }
            .getOrNull()?.also { episodes[podcastId] = it }
    }
}
