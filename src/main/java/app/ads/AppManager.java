/*
 * A process-wide singleton whose two volatile fields start null and are read without locking, so
 * readers see null until the host sets them.
 */
package app.ads;

import app.ads.log.ConfigData;

import com.bytedance.sdk.openadsdk.d.p.k;

/**
 * The log pipeline's global settings (logging switch, tag, resolver) and its table config, set by
 * the host when the SDK starts.
 */
public final class AppManager {
    private static final AppManager INSTANCE = new AppManager();

    public volatile k settings;
    public volatile ConfigData config;

    public static AppManager getInstance() {
        return INSTANCE;
    }
}
