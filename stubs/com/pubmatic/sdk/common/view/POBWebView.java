// Stand-in for PubMatic OpenWrap's web view (the SDK is not served here): a WebView that is not
// made where the system has no WebView.
package com.pubmatic.sdk.common.view;

import android.content.Context;
import android.webkit.WebView;

import com.pubmatic.sdk.common.log.POBLog;

public class POBWebView extends WebView {
    public POBWebView(Context context) {
        super(context);
    }

    public static POBWebView createInstance(Context context) {
        try {
            return new POBWebView(context);
        } catch (RuntimeException e) {
            POBLog.error("POBWebView", "WebView unavailable: " + e);
            return null;
        }
    }
}
