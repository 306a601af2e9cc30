/*
 * Sorts one URL into skipped or parsed, with a parsed result listing its files either as playlist
 * entries or as direct streams.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import com.garlano.player.playlist.Playlist;

import java.util.Collections;
import java.util.Locale;

/**
 * Expands one stream URL through PlaylistExtractor. A playlist's entries come back to be parsed in
 * turn (they may be playlists again); a URL that is not a playlist comes back as a stream to play,
 * after its redirects. Adaptive (HLS, DASH) URLs are skipped: the player reads them itself.
 */
public class PlaylistParser {

    public ParseResult parsePlaylist(String url) {
        String path = url.toLowerCase(Locale.ROOT);
        int query = path.indexOf('?');
        if (query >= 0) path = path.substring(0, query);
        if (path.endsWith(".m3u8") || path.endsWith(".mpd")) {
            return ParseResult.skipped(url);
        }
        Playlist playlist = PlaylistExtractor.processUrl(url);
        // Only isFromPlaylist decides which list gets the files; the other list is always empty.
        return playlist.isFromPlaylist()
                ? ParseResult.parsed(playlist.getFiles(), Collections.emptyList())
                : ParseResult.parsed(Collections.emptyList(), playlist.getFiles());
    }
}
