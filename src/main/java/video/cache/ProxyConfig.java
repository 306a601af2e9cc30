/*
 * Holds process-wide static settings and a lazily built shared HTTP client whose connect, read and
 * write timeouts are each 10000 milliseconds. CacheTask reads sdkCheckMode to decide whether its
 * secondary source is used.
 */
package video.cache;

import android.content.Context;

import net.jalvovia.core.ClientConfig;

import net.jalvovia.core.urlconn.UrlConnectionClient;

import java.util.concurrent.TimeUnit;

public final class ProxyConfig {
    public static ClientConfig cache;
    public static int sdkCheckMode = 1;
    public static Context appContext;

    public static ClientConfig getCache() {
        // The client is built on the first call only; later calls return the same instance until
        // something assigns cache again.
        if (cache == null) {
            ClientConfig.Builder builder = new ClientConfig.Builder(0);
            TimeUnit unit = TimeUnit.MILLISECONDS;
            builder.connectTimeout = 10000L;
            builder.connectTimeoutUnit = unit;
            builder.readTimeout = 10000L;
            builder.readTimeoutUnit = unit;
            builder.writeTimeout = 10000L;
            builder.writeTimeoutUnit = unit;
            cache = new UrlConnectionClient(builder);
        }
        return cache;
    }

    public static String userAgent;
    public static boolean debugEnabled = false;
}
