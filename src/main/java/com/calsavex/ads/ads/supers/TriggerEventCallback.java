/*
 * Receives the string WebView returns after evaluating an MRAID event script; nothing but the
 * debug log sees it.
 */
package com.calsavex.ads.ads.supers;

import android.util.Log;
import android.webkit.ValueCallback;

/**
 * Logs the result of an MRAID event sent to the ad.
 */
final class TriggerEventCallback implements ValueCallback<String> {
    @Override
    public void onReceiveValue(String value) {
        Log.d("HtmlAd", "MRAID event result: " + value);
    }
}
