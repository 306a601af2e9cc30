// Stand-in of the Pangle SDK's banner ad (the Pangle SDK is not served): keeps the JSON it is served
// with and shows its page markup in a WebView inside its banner view.
package com.bytedance.sdk.openadsdk.api.banner;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.api.PangleAd;

import java.util.HashMap;
import java.util.Map;

public class PAGBannerAd extends PangleAd {
    private final String materialMeta;
    private final FrameLayout bannerView;

    public PAGBannerAd(Context context, String slotId, String materialMeta, String markup) {
        super(tagOf(slotId));
        this.materialMeta = materialMeta;
        bannerView = new FrameLayout(context);
        WebView webView = new WebView(context);
        webView.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null);
        bannerView.addView(webView);
    }

    private static Map<String, Object> tagOf(String slotId) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("tag_id", slotId);
        return extras;
    }

    public View getBannerView() {
        return bannerView;
    }
}
