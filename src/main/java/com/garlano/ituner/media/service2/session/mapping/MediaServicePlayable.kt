/*
 * Bundles an item's display fields with seekability, duration in milliseconds and optional music
 * metadata.
 */
package com.garlano.ituner.media.service2.session.mapping

import com.garlano.ituner.media.service2.session.MusicMetadata

data class MediaServicePlayable(
    val mediaId: MediaServiceMediaId,
    val title: String,
    val subtitle: String,
    val artworkUrl: String,
    val isSeekable: Boolean,
    val durationMs: Long,
    val metadata: MusicMetadata?
)
