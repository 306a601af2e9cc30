/*
 * Turns the session's MediaMetadataCompat back into a MediaServicePlayable. It returns null when
 * there is nothing to read or no usable media id, and otherwise fills every field with a fallback
 * so none of the strings is null.
 */
package com.garlano.ituner.media.service2.session

import android.support.v4.media.MediaMetadataCompat
import com.garlano.ituner.media.service2.session.mapping.MediaServiceMediaId
import com.garlano.ituner.media.service2.session.mapping.MediaServicePlayable

/**
 * Reads the item that the media session announces. The item's own title, subtitle and artwork
 * are the display keys; what plays now on it (its ICY or server metadata) is the display
 * description and the album art.
 */
object MediaMetadataUtils {

    @JvmStatic
    fun fromMetadataToPlayable(metadata: MediaMetadataCompat?): MediaServicePlayable? {
        // No metadata gives no playable.
        if (metadata == null) return null
        // A missing media id, or one fromMediaId cannot parse, also gives null.
        val mediaId = MediaServiceMediaId.fromMediaId(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) ?: return null
        // getLong returns 0 for an absent key, so a live station with no duration gets durationMs
        // 0 and isSeekable false.
        val duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        val nowPlaying = metadata.getText(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)
        val albumCover = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
        // The title falls back from display title to title to "". metadata is null only when both
        // the now-playing text and the album art are absent; one of them alone still builds a
        // MusicMetadata.
        return MediaServicePlayable(
            mediaId = mediaId,
            title = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
                ?: metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: "",
            subtitle = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE) ?: "",
            artworkUrl = metadata.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI) ?: "",
            isSeekable = duration > 0,
            durationMs = duration,
            metadata = if (nowPlaying == null && albumCover == null) null else MusicMetadata(nowPlaying, albumCover),
        )
    }
}
