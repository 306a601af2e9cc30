package ad.core;

import android.content.Context;

import ad.core.sdk.runtime.AdManager;
import ad.core.sdk.runtime.AdRuntime;

public final class AdContextUtils {

    /**
     * Returns null until the runtime has a manager.
     */
    public static Context getContext() {
        AdRuntime gm = AdRuntime.instance;
        return gm.manager == null ? null : gm.manager.getContext();
    }

    /**
     * True only when a manager exists and reports state 1.
     */
    public static boolean isReady() {
        AdManager manager = AdRuntime.instance.manager;
        return manager != null && manager.getState() == 1;
    }

    /**
     * Set by the host when templates are laid out by the compatibility rules.
     */
    public static volatile boolean compatMode;

    public static boolean isCompatMode() {
        return compatMode;
    }
}
