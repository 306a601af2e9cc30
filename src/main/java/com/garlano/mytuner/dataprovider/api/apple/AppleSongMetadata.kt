/*
 * Holds one song's lookup fields; the artwork URL given is passed to calculateArtworkUrl with
 * DEFAULT_ARTWORK_SIZE_PX (400), and only the result is stored.
 */
package com.garlano.mytuner.dataprovider.api.apple

class AppleSongMetadata(
    val trackId: Long,
    val trackName: String,
    val artist: String,
    artworkUrl: String,
    val countryCode: String,
    val previewUrl: String
) {
    val artworkUrl = calculateArtworkUrl(artworkUrl,
        DEFAULT_ARTWORK_SIZE_PX
    )

    companion object {
        const val DEFAULT_ARTWORK_SIZE_PX = 400

        @JvmField
        val EMPTY = AppleSongMetadata(0, "", "", "", "", "")
    }
}
