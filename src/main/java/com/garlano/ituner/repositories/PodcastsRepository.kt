package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Podcast

/**
 * Podcasts stored in the local database.
 */
object PodcastsRepository {
    fun getLocalPodcast(podcastId: Long): Podcast? = Podcast.get(MyApplication.getInstance().daoSession, podcastId)
}
