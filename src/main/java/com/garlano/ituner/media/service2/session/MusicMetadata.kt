package com.garlano.ituner.media.service2.session

/**
 * What is playing now on a station: the text shown for it and the cover art, when known.
 */
data class MusicMetadata(
    val displayString: CharSequence?,
    val albumCoverUrl: String?,
)
