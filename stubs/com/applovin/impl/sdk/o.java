// Stand-in for the AppLovin SDK core (obfuscated "o"; the SDK is not served here): holds the
// context, logger, event reporter, settings and the server that tasks report to.
package com.applovin.impl.sdk;

import android.content.Context;

import com.applovin.impl.sdk.c.b_2;

public final class o {
    private static Context context;

    public final String serverUrl;
    private final y logger = new y();
    private final s eventReporter = new s();

    public o(Context context, String serverUrl) {
        o.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
    }

    public static Context au() {
        return context;
    }

    public y F() {
        return logger;
    }

    public s ag() {
        return eventReporter;
    }

    public <T> T a(b_2<T> setting) {
        return setting.defaultValue;
    }
}
