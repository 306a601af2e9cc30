// Stand-in of the Unity Ads (3.x) SDK's full-screen ad screen (the Unity Ads SDK is not served):
// shows the ad's page in a WebView and tells UnityAds' listeners of its start and finish.
package com.unity3d.services.ads.adunit;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.unity3d.ads.UnityAds;

public class AdUnitActivity extends Activity {
    private String placementId;
    private String adUrl;
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placementId = getIntent().getStringExtra("placement");
        adUrl = getIntent().getStringExtra("url");
        WebView webView = new WebView(this);
        webView.loadUrl(adUrl);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            UnityAds.started(placementId);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every close reports COMPLETED here, unlike Unity Ads, which reports SKIPPED for a
        // skipped ad.
        UnityAds.finished(placementId, UnityAds.FinishState.COMPLETED);
    }
}
