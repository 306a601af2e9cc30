// Stand-in for the ironSource SDK (com.ironsource.sdk:mediationsdk, not served here): only the members this project calls.
package com.ironsource.mediationsdk.utils;

public final class IronSourceUtils {
    private IronSourceUtils() {
    }

    public static String getSDKVersion() {
        // A fixed version here, whereas ironSource reports the version of the SDK that is built
        // in.
        return "7.7.0";
    }
}
