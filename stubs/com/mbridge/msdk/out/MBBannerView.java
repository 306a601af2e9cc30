// Stand-in of the Mintegral SDK's banner view (the Mintegral SDK is not served): loads the ad page
// it is given into a WebView of its own and tells its listener of the load, clicks and close.
package com.mbridge.msdk.out;

import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private final MBridgeIds ids;
    private BannerAdListener bannerAdListener;

    public MBBannerView(Context context, String placementId, String unitId) {
        super(context);
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void load(String adUrl) {
        WebView webView = new WebView(getContext());
        webView.loadUrl(adUrl);
        addView(webView);
        // Load success and the impression are reported at once, before the page has loaded,
        // whereas Mintegral reports them after the ad has loaded.
        bannerAdListener.onLoadSuccessed(ids);
        bannerAdListener.onLogImpression(ids);
    }

    public void click() {
        bannerAdListener.onClick(ids);
        bannerAdListener.onLeaveApp(ids);
    }

    public void close() {
        bannerAdListener.onCloseBanner(ids);
    }
}
