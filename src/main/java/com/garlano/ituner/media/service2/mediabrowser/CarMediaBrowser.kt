/*
 * Builds the browse tree and search results that a car media browser shows, as lists of
 * MediaBrowserCompat media items drawn from the content and search repositories. loadNode matches
 * a node ID either exactly against a fixed constant or by prefix. For prefixed IDs it reads a
 * numeric id from the last '/'-separated segment. Child IDs for regions and podcasts are built by
 * formatMediaId, so loadNode and mapParentIdToPlaylist can parse them back. The location from
 * getLocation is fetched once per call and passed to each item's subtitle builder.
 */
package com.garlano.ituner.media.service2.mediabrowser

import android.content.Context
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import androidx.core.net.toUri
import com.garlano.ituner.media.service2.queue.PlaylistOrigin
import com.garlano.ituner.repositories.AppContentRepository
import com.garlano.ituner.repositories.model.RegionData
import com.garlano.ituner.repositories.search.SearchRepository
import com.garlano.ituner.usecases.location.GetLastLocationAny
import com.garlano.itunerlib.R
import com.garlano.mytuner.dataprovider.db.objects.Playable
import com.garlano.mytuner.dataprovider.db.objects.Podcast
import com.garlano.mytuner.dataprovider.db.objects.UserLocation
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable

class CarMediaBrowser(
    private val context: Context,
    private val repository: AppContentRepository,
    private val searchRepository: SearchRepository,
    private val getLocation: GetLastLocationAny,
    private val getDeviceToken: () -> String,
) {
    /**
     * The with block makes the fetched UserLocation the receiver, so each `this` in the branches
     * is that location. An ID that matches no branch returns null rather than an empty list.
     */
    fun loadNode(nodeId: String): List<MediaBrowserCompat.MediaItem>? = with(getLocation()) {
        when {
            nodeId == BROWSABLE_ROOT -> buildRootBrowsable()
            nodeId == BROWSABLE_FAVORITES -> repository.getFavorites().map { mapUserSelectable(it.selectable, this) }
            nodeId == BROWSABLE_RECENTS -> repository.getRecents().map { mapUserSelectable(it.selectable, this) }
            nodeId == BROWSABLE_TOP_STATIONS -> repository.getTopStations(200).map { buildPlayableNode(it, this) }
            nodeId == BROWSABLE_STATION_REGION_LIST -> repository.getStationRegions().map { buildRegionNode(it) }
            nodeId.startsWith(BROWSABLE_STATION_REGION_DETAIL) -> {
                // For "NAV_STATION_REGION_DETAIL/42" the last segment gives 42. A segment that is
                // not a number makes toLong throw NumberFormatException.
                val regionId = nodeId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
                repository.getStationsFromRegion(regionId, 200).map { buildPlayableNode(it, this) }
            }
            nodeId == BROWSABLE_NEAR_ME -> repository.getNearMeStations().map { buildPlayableNode(it, this) }
            nodeId == BROWSABLE_PODCASTS -> repository.getPodcasts().map { buildPodcastNode(it, this) }
            nodeId.startsWith(BROWSABLE_PODCAST_EPISODES) -> {
                val podcastId = nodeId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
                return repository.getPodcastEpisodes(podcastId).map { buildPlayableNode(it, this) }
            }
            else -> null
        }
    }

    /**
     * A Podcast becomes a browsable node that leads to its episodes. Any other selectable is cast
     * to Playable, and that cast throws ClassCastException if it does not hold.
     */
    private fun mapUserSelectable(selectable: UserSelectable, location: UserLocation): MediaBrowserCompat.MediaItem {
        return if (selectable is Podcast) {
            buildPodcastNode(selectable, location)
        } else {
            selectable as Playable
            buildPlayableNode(selectable, location)
        }
    }

    /**
     * Any exception from searchSingle is caught by runCatching, and the method then returns null
     * instead of a partial or empty list.
     */
    fun search(query: String): List<MediaBrowserCompat.MediaItem>? {
        val location = getLocation()
        return runCatching { searchRepository.searchSingle(query, "") }
            .getOrNull()?.map { mapUserSelectable(it, location) }
    }

    /**
     * The null branch comes first, so the later branches can use parentId as a non-null String.
     * Prefixed IDs are parsed as in loadNode and throw on a non-numeric tail.
     */
    fun mapParentIdToPlaylist(parentId: String?): PlaylistOrigin = when {
        parentId == null -> PlaylistOrigin.None
        parentId == BROWSABLE_FAVORITES -> PlaylistOrigin.FavoriteStations
        parentId == BROWSABLE_RECENTS -> PlaylistOrigin.RecentStations
        parentId == BROWSABLE_TOP_STATIONS -> PlaylistOrigin.TopStations
        parentId.startsWith(BROWSABLE_STATION_REGION_DETAIL) -> {
            val regionId = parentId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
            PlaylistOrigin.RegionStations(regionId)
        }
        parentId == BROWSABLE_NEAR_ME -> PlaylistOrigin.NearMeStations
        parentId.startsWith(BROWSABLE_PODCAST_EPISODES) -> {
            val podcastId = parentId.splitToSequence(MEDIA_ID_DELIMITER).last().toLong()
            PlaylistOrigin.Podcast(podcastId)
        }
        else -> PlaylistOrigin.None
    }

    /**
     * The playable's own mediaID is used unchanged, unlike browsable nodes, whose IDs are composed
     * with formatMediaId.
     */
    private fun buildPlayableNode(playable: Playable, location: UserLocation) = buildPlayableNode(
        mediaId = playable.mediaID,
        title = playable.title,
        subtitle = playable.getSubTitle(location),
        imageUri = playable.imageURL.toUri(),
    )

    private fun buildPlayableNode(mediaId: String, title: CharSequence, subtitle: CharSequence, imageUri: Uri?) =
        MediaBrowserCompat.MediaItem(
            MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .setSubtitle(subtitle)
                .setIconUri(imageUri)
                .build(),
            MediaBrowserCompat.MediaItem.FLAG_PLAYABLE,
        )

    /**
     * A podcast with id 7 gets "NAV_PODCAST_EPISODES/7", which loadNode later turns back into 7 to
     * load its episodes.
     */
    private fun buildPodcastNode(podcast: Podcast, location: UserLocation) = buildBrowsableNode(
        mediaId = formatMediaId(BROWSABLE_PODCAST_EPISODES, podcast.id),
        title = podcast.title,
        subtitle = podcast.getSubTitle(location),
        imageUri = podcast.artworkUrl.toUri(),
    )

    /**
     * The station count is converted to text before it is put into the localized label, and the
     * node has no icon.
     */
    private fun buildRegionNode(data: RegionData) = buildBrowsableNode(
        mediaId = formatMediaId(BROWSABLE_STATION_REGION_DETAIL, data.id),
        title = data.name,
        subtitle = context.getString(R.string.TRANS_COUNT_LABEL_STATIONS, data.stationsCount.toString()),
        imageUri = null,
    )

    /**
     * Children are added in this order: top, regions (only when the repository reports regional
     * data), favorites, recents, near me, podcasts.
     */
    private fun buildRootBrowsable(): List<MediaBrowserCompat.MediaItem> = buildList {
        val top = buildBrowsableNode(BROWSABLE_TOP_STATIONS, context.getString(R.string.TRANS_HOME_HEADER_TOP))
        val favorites = buildBrowsableNode(BROWSABLE_FAVORITES, context.getString(R.string.TRANS_HOME_HEADER_FAVORITES))
        val recents = buildBrowsableNode(BROWSABLE_RECENTS, context.getString(R.string.TRANS_HOME_HEADER_RECENTS))
        val nearMe = buildBrowsableNode(BROWSABLE_NEAR_ME, context.getString(R.string.TRANS_HOME_HEADER_NEAR_ME))
        val podcasts = buildBrowsableNode(BROWSABLE_PODCASTS, context.getString(R.string.TRANS_DRAWER_ROW_PODCASTS))

        val regions = if (repository.hasStationsByRegions()) {
            buildBrowsableNode(BROWSABLE_STATION_REGION_LIST, context.getString(R.string.TRANS_DRAWER_ROW_LOCAL_REGIONS))
        } else {
            null
        }

        add(top)
        if (regions != null) add(regions)
        add(favorites)
        add(recents)
        add(nearMe)
        add(podcasts)
    }

    private fun buildBrowsableNode(
        mediaId: String,
        title: CharSequence,
        subtitle: CharSequence? = null,
        imageUri: Uri? = null,
    ): MediaBrowserCompat.MediaItem = MediaBrowserCompat.MediaItem(
        MediaDescriptionCompat.Builder().apply {
            setMediaId(mediaId)
            setTitle(title)
            setIconUri(imageUri)
            setSubtitle(subtitle)
        }.build(),
        MediaBrowserCompat.MediaItem.FLAG_BROWSABLE,
    )

    /**
     * Joins the parts with '/'. For example, ("NAV_STATION_REGION_DETAIL", 42) becomes
     * "NAV_STATION_REGION_DETAIL/42".
     */
    private fun formatMediaId(vararg path: Any) = path.joinToString(separator = MEDIA_ID_DELIMITER.toString())

    companion object {
        // Used both when composing IDs and when splitting them, so a change here affects both
        // sides together.
        private const val MEDIA_ID_DELIMITER = '/'

        const val PLAYABLE_RADIO = "RADIO"
        const val PLAYABLE_PODCAST_EPISODE = "PODCAST_EPISODE"

        const val NODE_EMPTY = "__EMPTY__"
        /**
         * Root of browsable nodes
         */
        const val BROWSABLE_ROOT = "__ROOT__"
        /**
         * Main tabs
         */
        const val BROWSABLE_TOP_STATIONS = "NAV_STATION_TOPS"
        const val BROWSABLE_FAVORITES = "NAV_FAVORITES"
        const val BROWSABLE_RECENTS = "NAV_RECENTS"
        const val BROWSABLE_NEAR_ME = "NAV_NEAR_ME"
        const val BROWSABLE_PODCASTS = "NAV_PODCASTS"
        /**
         * Dynamic Menu
         */
        const val BROWSABLE_STATION_REGION_LIST = "NAV_STATION_REGION_LIST"
        // Matched by prefix, so any ID starting with this text reaches the region-detail branch
        // and must end with a numeric segment.
        const val BROWSABLE_STATION_REGION_DETAIL = "NAV_STATION_REGION_DETAIL" // param: [regionID]
        const val BROWSABLE_PODCAST_EPISODES = "NAV_PODCAST_EPISODES" // param: [podcastID]
    }
}
