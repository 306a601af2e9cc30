/*
 * Turns a URL into a Playlist by connecting through a transport chosen by the URL's protocol and
 * following redirects recursively. A connection that may be a playlist is read for its entries;
 * any other response, an exception, or a redirect past MAX_REDIRECTS falls back to
 * MusicUtils.storeFile on the URL being tried at that level. The finally block closes the
 * transport on every path, and each level's transport stays open until its recursive call returns.
 */
package com.garlano.ituner.media.service2.dependencies.streams.parser;

import android.util.Log;

import com.garlano.player.playlist.Playlist;
import com.garlano.player.transport.AbsTransport;
import com.garlano.player.transport.TransportFactory;
import com.garlano.player.utils.MusicUtils;

import java.net.URL;

public class PlaylistExtractor {

    private static final String TAG = "PlaylistExtractor";

    private static final int MAX_REDIRECTS = 5;

    private PlaylistExtractor() {
    }

    public static Playlist processUrl(String string) {
        return processUrl(string, 0);
    }

    private static Playlist processUrl(String string, int redirections) {
        AbsTransport transport = null;
        try {
            URL url = new URL(string);

            transport = TransportFactory.getTransport(url.getProtocol());
            transport.setURL(url);
            transport.connect();

            String redirect = transport.getRedirectLocation();

            if (redirect != null && !redirect.isEmpty()) {
                // Example: after five hops redirections is 5, so a sixth redirect is not followed
                // and the current URL is stored instead.
                return redirections < MAX_REDIRECTS
                        ? processUrl(redirect, redirections + 1)
                        : MusicUtils.storeFile(string);
            } else {
                return transport.isPotentialPlaylist()
                        ? MusicUtils.getFilesInPlaylist(string, transport.getConnection())
                        : MusicUtils.storeFile(string);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return MusicUtils.storeFile(string);
        } finally {
            AbsTransport.safeClose(transport);
            Log.e(TAG, "transport closed");
        }

    }

}
