/*
 * Base of the per-protocol connections: a caller sets the URL, calls connect, then asks for a
 * redirect target, a playlist guess or the raw connection, and finally closes it.
 */
package com.garlano.player.transport;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 * One connection to a stream URL, opened without following redirects so that the caller can
 * count them.
 */
public abstract class AbsTransport {

    protected URL url;

    public void setURL(URL url) {
        this.url = url;
    }

    public abstract void connect() throws IOException;

    /**
     * The absolute target of a redirect answer, or null.
     */
    public abstract String getRedirectLocation();

    /**
     * True when the answer looks like a playlist (by content type or file name) rather than audio.
     */
    public abstract boolean isPotentialPlaylist();

    public abstract URLConnection getConnection();

    public abstract void close();

    /**
     * Null-safe close that swallows runtime errors, so it can run in cleanup code without hiding
     * an earlier exception.
     */
    public static void safeClose(AbsTransport transport) {
        if (transport != null) {
            try {
                transport.close();
            } catch (RuntimeException ignored) {
            }
        }
    }
}
