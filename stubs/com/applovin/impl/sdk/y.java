// Stand-in for the AppLovin SDK logger (obfuscated "y"; the SDK is not served here): writes to
// Android's log.
package com.applovin.impl.sdk;

import android.util.Log;

public final class y {
    public static boolean a() {
        return Log.isLoggable("AppLovinSdk", Log.DEBUG);
    }

    public void b(String tag, String message) {
        Log.d(tag, message);
    }

    public void e(String tag, String message) {
        Log.e(tag, message);
    }
}
