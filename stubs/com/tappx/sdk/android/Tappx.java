// Stand-in for the Tappx SDK (com.tappx.sdk.android:tappx-sdk, not served here): only the members this project calls.
package com.tappx.sdk.android;

import android.content.Context;

public final class Tappx {
    private static PrivacyManager privacyManager;

    private Tappx() {
    }

    public static synchronized PrivacyManager getPrivacyManager(Context context) {
        if (privacyManager == null) privacyManager = new PrivacyManager();
        return privacyManager;
    }
}
