/*
 * Caches a Resolver taken from app settings and builds the ad log path from the server base URL.
 */
package app.adlog;

import app.ads.AppManager;
import app.ads.Resolver;
import app.ads.net.config.ServerConfig;

public final class AdLogHelper {

    public static Resolver resolver;

    /**
     * Any exception leaves resolver null, so the next call retries the lookup.
     */
    public static Resolver getResolver() {
        try {
            app.ads.logging.LogUtil.logDebug("getResolver");
            if (resolver == null) {
                resolver = AppManager.getInstance().settings.m();
            }
        } catch (Exception ignored) {
        }
        return resolver;
    }

    public static String getAdLogPath() {
        return ServerConfig.baseUrl + "/" + "ad_log_event" + "/";
    }
}
