/*
 * Chooses the transport for a URL protocol; only http and https have one.
 */
package com.garlano.player.transport;

import java.util.Locale;

public final class TransportFactory {

    private TransportFactory() {
    }

    /**
     * Throws IllegalArgumentException for a protocol with no transport.
     */
    public static AbsTransport getTransport(String protocol) {
        // Matching ignores case, so "HTTPS" works; null becomes the empty string and ends in the
        // exception with "null" in its message.
        String name = protocol == null ? "" : protocol.toLowerCase(Locale.ROOT);
        if (name.equals("http") || name.equals("https")) return new HttpTransport();
        throw new IllegalArgumentException("No transport for protocol " + protocol);
    }
}
