// Stand-in for the Pangle SDK's (com.pangle.global:ads-sdk, not served here) logger.
package com.bytedance.sdk.component.utils;

import android.util.Log;

public final class m {
    public static void b(String tag, String message) {
        Log.d(tag, message);
    }
}
