/*
 * Transport backed by HttpURLConnection. connect sends the request and stores the status code,
 * which getRedirectLocation then checks for 3xx, while isPotentialPlaylist inspects the content
 * type and the URL path. Redirects are not followed automatically, so each hop needs a new
 * connection.
 */
package com.garlano.player.transport;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

/**
 * HTTP and HTTPS transport.
 */
public class HttpTransport extends AbsTransport {

    private static final int TIMEOUT_MS = 10000;
    private static final String[] PLAYLIST_TYPES = {
            "mpegurl", "scpls", "pls+xml", "x-ms-asf", "x-ms-wax", "x-ms-asx", "xspf+xml"
    };
    private static final String[] PLAYLIST_EXTENSIONS = {".m3u", ".pls", ".asx", ".wax", ".xspf"};

    private HttpURLConnection connection;
    private int responseCode;

    @Override
    public void connect() throws IOException {
        connection = (HttpURLConnection) url.openConnection();
        // Automatic redirects are off so that a 3xx answer reaches getRedirectLocation.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // Icy-MetaData 0 asks an ICY server not to mix metadata into the body, so the body can be
        // read as plain playlist text.
        connection.setRequestProperty("Icy-MetaData", "0");
        // getResponseCode sends the request and waits, bounded by the 10 s timeouts; network
        // failures surface here as IOException.
        responseCode = connection.getResponseCode();
    }

    @Override
    public String getRedirectLocation() {
        // Only 300 to 399 count as redirects; this and the other getters need connect to have run
        // first, since connection is null before that.
        if (responseCode < 300 || responseCode >= 400) return null;
        String location = connection.getHeaderField("Location");
        if (location == null) return null;
        try {
            // A relative Location is resolved against the request URL, e.g. "live.mp3" for path
            // /radio/list.pls gives /radio/live.mp3 on the same host.
            return new URL(url, location).toString();
        } catch (IOException e) {
            return location;
        }
    }

    @Override
    public boolean isPotentialPlaylist() {
        // Types match by substring, so "audio/x-mpegurl" and "application/vnd.apple.mpegurl" both
        // count.
        String type = connection.getContentType();
        if (type != null) {
            type = type.toLowerCase(Locale.ROOT);
            for (String playlistType : PLAYLIST_TYPES) {
                if (type.contains(playlistType)) return true;
            }
        }
        // getPath excludes the query, so /list.pls?id=1 still matches, while /live.m3u8 does not
        // end with .m3u.
        String path = url.getPath().toLowerCase(Locale.ROOT);
        for (String extension : PLAYLIST_EXTENSIONS) {
            if (path.endsWith(extension)) return true;
        }
        return false;
    }

    @Override
    public URLConnection getConnection() {
        return connection;
    }

    @Override
    public void close() {
        if (connection != null) connection.disconnect();
    }
}
