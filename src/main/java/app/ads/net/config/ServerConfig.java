/*
 * A static volatile field that stays null until the host sets it, and readers always see the
 * latest write.
 */
package app.ads.net.config;

/**
 * Base address of the ad-log server, set by the host.
 */
public final class ServerConfig {
    public static volatile String baseUrl;
}
