package net.jalvovia.core;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * A parsed http or https address.
 */
public final class HttpUrl {
    private final URL url;

    private HttpUrl(URL url) {
        this.url = url;
    }

    /**
     * Returns null when the string is not an http or https URL.
     */
    public static HttpUrl parse(String url) {
        try {
            URL parsed = new URL(url);
            String scheme = parsed.getProtocol();
            return "http".equals(scheme) || "https".equals(scheme) ? new HttpUrl(parsed) : null;
        } catch (MalformedURLException | NullPointerException e) {
            return null;
        }
    }

    public URL url() {
        return url;
    }
}
