// Stand-in of the Pangle SDK's interstitial screen (the Pangle SDK is not served): shows the ad's
// page, tells its interaction listener when it shows, is clicked and closes.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.api.interstitial.PAGInterstitialAd;

public class TTFullScreenExpressVideoActivity extends Activity {
    private PAGInterstitialAd ad;
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = PAGInterstitialAd.showing;
        WebView webView = ad.getPage();
        webView.setOnClickListener(v -> ad.getInteractionListener().onAdClicked());
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            shown = true;
            ad.getInteractionListener().onAdShowed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        ad.getInteractionListener().onAdDismissed();
    }
}
