/*
 * Serves one lazily created shared instance, and packs a WebView and its friendly obstructions
 * into an opaque session object.
 */
package com.calsavex.ads.ads.components;

import android.view.View;

/**
 * Open Measurement. No OM SDK is bundled: the script is empty and a session only records the
 * WebView and its friendly obstructions.
 */
public final class OmController {
    private static OmController instance;
    public String omScriptContent = "";

    public static synchronized OmController getInstance() {
        // The synchronized getter makes concurrent first callers share a single instance.
        if (instance == null) {
            instance = new OmController();
        }
        return instance;
    }

    public Object createAdSession(CustomWebView webView, View[] friendlyObstructions) {
        // Callers get a two-element array, the WebView first, typed only as Object.
        return new Object[]{webView, friendlyObstructions};
    }
}
