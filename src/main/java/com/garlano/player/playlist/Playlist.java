/*
 * Immutable result of resolving a URL: the list of playable URLs plus whether they came from
 * parsing a playlist.
 */
package com.garlano.player.playlist;

import java.util.Collections;
import java.util.List;

/**
 * The stream URLs that one URL stands for: its entries when it was a playlist, else the URL itself
 * as a single file.
 */
public class Playlist {

    private final List<String> files;
    private final boolean fromPlaylist;

    public Playlist(List<String> files, boolean fromPlaylist) {
        // The list is wrapped, not copied, so changes the caller makes to it later show through,
        // while getFiles callers cannot modify it.
        this.files = Collections.unmodifiableList(files);
        this.fromPlaylist = fromPlaylist;
    }

    public List<String> getFiles() {
        return files;
    }

    /**
     * True when the entries were read from a playlist body.
     */
    public boolean isFromPlaylist() {
        return fromPlaylist;
    }
}
