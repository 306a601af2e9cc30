// Stand-in of AppLovin's own banner view (the AppLovin SDK is not served): shows its ad's page in a WebView.
package com.applovin.adview;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class AppLovinAdView extends FrameLayout {
    /**
     * No such constructor exists on AppLovin's view, which loads its ads through the SDK; this one
     * loads the given page at once.
     */
    public AppLovinAdView(Context context, String pageUrl) {
        super(context);
        WebView webView = new WebView(context);
        webView.loadUrl(pageUrl);
        addView(webView);
    }
}
