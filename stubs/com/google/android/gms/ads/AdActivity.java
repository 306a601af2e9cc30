// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/** The screen of a full screen ad: shows the ad's page in a WebView; closing it dismisses the ad. */
public class AdActivity extends Activity {
    static StandInFullScreenAd showing;
    private StandInFullScreenAd ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = showing;
        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "UTF-8", null);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ad != null && showing == ad) {
            showing = null;
            ad.onShown();
        }
    }

    /** The user taps the ad. */
    public void click() {
        FullScreenContentCallback callback = ad.getFullScreenContentCallback();
        if (callback != null) callback.onAdClicked();
    }

    @Override
    public void finish() {
        super.finish();
        StandInAdServer.dismissFullScreenAd();
    }
}
