/*
 * Takes the string that WebView returns after evaluating the MRAID_ENV script, and only writes it
 * to the debug log.
 */
package com.calsavex.ads.ads.supers;

import android.util.Log;
import android.webkit.ValueCallback;

/**
 * Logs the result of setting window.MRAID_ENV.
 */
final class MraidEnvCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        Log.d("HtmlAd", "MRAID_ENV set: " + value);
    }
}
