/*
 * Turns the body a connection serves into a Playlist. read pulls roughly the first 64 KiB as
 * UTF-8, and getFilesInPlaylist detects the format by marker text, extracts entries with a regex
 * or a line scan, and resolves each entry against the playlist's own URL. An HLS playlist, or any
 * body without usable entries, falls back to storeFile so the URL plays as one stream.
 */
package com.garlano.player.utils;

import com.garlano.player.playlist.Playlist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads M3U, PLS, ASX and XSPF playlists.
 */
public final class MusicUtils {

    private static final int MAX_PLAYLIST_BYTES = 64 * 1024;
    /**
     * PLS keeps only FileN values; MULTILINE anchors each line, and the lazy group plus the
     * trailing \s* trims spaces and a CR, e.g. "File2 = live.mp3 " gives "live.mp3".
     */
    private static final Pattern PLS_ENTRY = Pattern.compile("^\\s*File\\d+\\s*=\\s*(.+?)\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
    private static final Pattern ASX_ENTRY = Pattern.compile("<ref\\s+href\\s*=\\s*[\"']([^\"']+)[\"']",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern XSPF_ENTRY = Pattern.compile("<location>\\s*([^<]+?)\\s*</location>",
            Pattern.CASE_INSENSITIVE);

    private MusicUtils() {
    }

    /**
     * The URL as a single file.
     */
    public static Playlist storeFile(String url) {
        return new Playlist(Collections.singletonList(url), false);
    }

    /**
     * The entries of the playlist that the connection serves, resolved against its URL. An HLS
     * playlist, or a body with no entries, stands as a single file.
     */
    public static Playlist getFilesInPlaylist(String url, URLConnection connection) throws IOException {
        String body = read(connection);
        // An HLS body is handed on whole because its lines are segments or variant streams rather
        // than separate stations.
        if (body.contains("#EXT-X-")) return storeFile(url);
        List<String> entries = new ArrayList<>();
        // Lower case is used only to detect the format; the regexes run case-insensitively on the
        // original body, so entries keep their case.
        String lower = body.toLowerCase(Locale.ROOT);
        // The checks run in this order, so a body holding both [playlist] and an XML tag is parsed
        // as PLS.
        if (lower.contains("[playlist]")) {
            addAll(entries, PLS_ENTRY.matcher(body));
        } else if (lower.contains("<asx")) {
            addAll(entries, ASX_ENTRY.matcher(body));
        } else if (lower.contains("<playlist")) {
            addAll(entries, XSPF_ENTRY.matcher(body));
        } else {
            // Anything else is read as M3U: blank lines and lines starting with #, such as
            // #EXTINF, are skipped, with LF or CRLF endings alike.
            for (String line : body.split("\r?\n")) {
                String entry = line.trim();
                if (!entry.isEmpty() && !entry.startsWith("#")) entries.add(entry);
            }
        }
        if (entries.isEmpty()) return storeFile(url);
        // A malformed playlist URL throws MalformedURLException here, which the caller receives as
        // an IOException.
        URL base = new URL(url);
        List<String> files = new ArrayList<>();
        for (String entry : entries) {
            try {
                // Entries that cannot form a URL, such as ones with an unknown scheme, are kept as
                // raw text.
                files.add(new URL(base, entry).toString());
            } catch (IOException e) {
                files.add(entry);
            }
        }
        return new Playlist(files, true);
    }

    private static void addAll(List<String> entries, Matcher matcher) {
        while (matcher.find()) entries.add(matcher.group(1));
    }

    private static String read(URLConnection connection) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            int read;
            // The size check comes before each read, so the body can exceed 64 KiB by up to 4095
            // bytes; anything after that is never read.
            while (out.size() < MAX_PLAYLIST_BYTES && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        // Bytes are decoded as UTF-8 whatever charset the server names.
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
