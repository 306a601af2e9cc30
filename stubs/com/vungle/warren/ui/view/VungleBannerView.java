// Stand-in of the Vungle (6.x) SDK's banner view (the Vungle SDK is not served): shows an
// Advertisement's markup in the WebView it is given.
package com.vungle.warren.ui.view;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.vungle.warren.model.Advertisement;

public class VungleBannerView extends FrameLayout {
    private final WebView webView;

    public VungleBannerView(Context context, Advertisement advertisement, WebView webView) {
        super(context);
        this.webView = webView;
        webView.loadDataWithBaseURL(null, advertisement.getMarkup(), "text/html", "utf-8", null);
        addView(webView);
    }
}
