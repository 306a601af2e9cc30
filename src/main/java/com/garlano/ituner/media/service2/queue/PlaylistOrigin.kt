/*
 * A closed set of sources; objects compare by identity and the two data classes compare by id.
 */
package com.garlano.ituner.media.service2.queue

/**
 * The list a played item was chosen from; the queue is built from it.
 */
sealed class PlaylistOrigin {
    object None : PlaylistOrigin()
    object FavoriteStations : PlaylistOrigin()
    object RecentStations : PlaylistOrigin()
    object TopStations : PlaylistOrigin()
    object NearMeStations : PlaylistOrigin()
    /**
     * Data class, so two origins with the same regionId are equal.
     */
    data class RegionStations(val regionId: Long) : PlaylistOrigin()
    data class Podcast(val podcastId: Long) : PlaylistOrigin()
}
