// Stand-in for PubMatic OpenWrap's logger (the SDK is not served here): writes to Android's log.
package com.pubmatic.sdk.common.log;

import android.util.Log;

public final class POBLog {
    private POBLog() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
