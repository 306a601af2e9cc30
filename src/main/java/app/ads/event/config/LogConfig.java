package app.ads.event.config;

/**
 * Settings handed to the log memories and log stores.
 */
public class LogConfig {
}
