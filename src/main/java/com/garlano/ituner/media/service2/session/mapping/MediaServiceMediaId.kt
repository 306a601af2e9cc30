/*
 * Converts between typed media ids and the strings a media session uses. toMediaSessionId writes a
 * type prefix followed by the numbers, and fromMediaId parses that string back, so a string
 * produced by either subclass parses to an equal object.
 */
package com.garlano.ituner.media.service2.session.mapping

sealed class MediaServiceMediaId {
    /**
     * Compares the serialized forms, so a null argument always gives false.
     */
    fun equalsMediaId(mediaId: String?): Boolean {
        return toMediaSessionId() == mediaId
    }

    abstract fun toMediaSessionId(): String

    data class RadioId(val radioId: Long) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String {
            return "$MEDIA_TYPE_RADIO$radioId"
        }
    }

    data class PodcastEpisodeId(val episodeId: Long, val podcastId: Long) : MediaServiceMediaId() {
        override fun toMediaSessionId(): String {
            // For example, episode 7 of podcast 3 gives PodcastEpisode:7/Podcast:3.
            return "$MEDIA_TYPE_PODCAST_EPISODE$episodeId/$MEDIA_TYPE_PODCAST$podcastId"
        }

    }

    companion object {
        private const val MEDIA_TYPE_RADIO = "Radio:"
        private const val MEDIA_TYPE_PODCAST = "Podcast:"
        private const val MEDIA_TYPE_PODCAST_EPISODE = "PodcastEpisode:"

        @JvmStatic
        fun fromMediaId(mediaId: String?): MediaServiceMediaId? {
            if (mediaId == null) return null
            // A string with neither prefix, including a bare Podcast: id, yields null.
            return if (mediaId.startsWith(MEDIA_TYPE_RADIO)) {
                // A non-numeric or empty remainder, such as Radio:abc, makes the whole call return
                // null.
                RadioId(mediaId.substringAfter(MEDIA_TYPE_RADIO).toLongOrNull() ?: return null)

            } else if (mediaId.startsWith(MEDIA_TYPE_PODCAST_EPISODE)) {
                val splitString = mediaId.split('/')
                val episodeIdString = splitString[0]
                // A missing slash returns null; parts after the second are ignored.
                val podcastIdString = splitString.getOrNull(1) ?: return null
                val episodeId = episodeIdString.substringAfter(MEDIA_TYPE_PODCAST_EPISODE).toLongOrNull() ?: return null
                val podcastId = podcastIdString.substringAfter(MEDIA_TYPE_PODCAST).toLongOrNull() ?: return null
                PodcastEpisodeId(episodeId =  episodeId, podcastId = podcastId)

            } else {
                null
            }
        }
    }
}
