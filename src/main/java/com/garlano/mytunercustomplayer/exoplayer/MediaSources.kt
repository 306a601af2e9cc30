/*
 * Helpers for the ExoPlayer adapter: buildMediaSourceFromUri turns a URL into a progressive HTTP
 * source or throws UnsupportedStreamTypeException, and getIcyMetadataString extracts the stream
 * title from a Metadata update.
 */
package com.garlano.mytunercustomplayer.exoplayer

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Metadata
import androidx.media3.common.util.Util
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.metadata.icy.IcyInfo
import com.garlano.mytunercustomplayer.exoplayer.exceptions.UnsupportedStreamTypeException

/**
 * A progressive (ICY-capable) source for an HTTP stream; adaptive formats are not supported.
 */
fun buildMediaSourceFromUri(url: String): MediaSource {
    val uri = Uri.parse(url)
    // inferContentType guesses from the URL, e.g. a path ending in .m3u8 gives HLS and one ending
    // in .mpd gives DASH; anything else is CONTENT_TYPE_OTHER.
    val type = Util.inferContentType(uri)
    if (type != C.CONTENT_TYPE_OTHER) throw UnsupportedStreamTypeException(type)
    // Cross-protocol redirects let an http URL redirect to https and back.
    val dataSource = DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
    return ProgressiveMediaSource.Factory(dataSource).createMediaSource(MediaItem.fromUri(uri))
}

/**
 * The stream title of the ICY entries in the metadata, or "" when there is none.
 */
fun getIcyMetadataString(metadata: Metadata): String {
    for (i in 0 until metadata.length()) {
        val entry = metadata.get(i)
        // The first IcyInfo with a title wins; entries without a title are skipped.
        if (entry is IcyInfo && entry.title != null) return entry.title!!
    }
    return ""
}
