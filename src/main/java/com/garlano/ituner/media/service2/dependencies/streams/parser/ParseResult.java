/*
 * Immutable result of expanding one URL, created only through the parsed and skipped factories so
 * that resultType always matches which fields are filled.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import java.util.Collection;
import java.util.Collections;

/**
 * What one URL gave: type 0 (parsed) with the entries still to parse (playlists) and the streams to
 * play, or type 1 (skipped) with the URL itself, to be played as it is.
 */
public class ParseResult {

    /**
     * Value of resultType; callers branch on it before reading the stream fields.
     */
    public static final int PARSED = 0;
    public static final int SKIPPED = 1;

    private final int resultType;
    private final Collection<String> playlistStreams;
    private final Collection<String> directStreams;
    /**
     * Null for parsed results.
     */
    private final String skippedStream;

    private ParseResult(int resultType, Collection<String> playlistStreams, Collection<String> directStreams, String skippedStream) {
        this.resultType = resultType;
        this.playlistStreams = playlistStreams;
        this.directStreams = directStreams;
        this.skippedStream = skippedStream;
    }

    public static ParseResult parsed(Collection<String> playlistStreams, Collection<String> directStreams) {
        return new ParseResult(PARSED, playlistStreams, directStreams, null);
    }

    public static ParseResult skipped(String stream) {
        // Empty lists rather than null, so callers can iterate both collections of any result
        // without checks.
        return new ParseResult(SKIPPED, Collections.emptyList(), Collections.emptyList(), stream);
    }

    public int getResultType() {
        return resultType;
    }

    public Collection<String> getPlaylistStreams() {
        return playlistStreams;
    }

    public Collection<String> getDirectStreams() {
        return directStreams;
    }

    public String getSkippedStream() {
        return skippedStream;
    }
}
