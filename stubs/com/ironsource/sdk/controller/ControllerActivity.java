// Stand-in for the ironSource SDK's own ad activity (com.ironsource.sdk:mediationsdk, not served here):
// shows an ad's page in a WebView; for a rewarded video (shown with its placement) it tells IronSource
// that it opened, was clicked, rewarded and closed.
package com.ironsource.sdk.controller;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ironsource.mediationsdk.IronSource;

import org.json.JSONException;

public class ControllerActivity extends Activity {
    private boolean opened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity only loads the page into a WebView and plays nothing, so clicks and the
        // reward are reported only when click or complete is called, unlike ironSource's activity,
        // which plays the ad itself.
        WebView webView = new WebView(this);
        webView.loadUrl(getIntent().getStringExtra("url"));
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!opened && isRewardedVideo()) {
            opened = true;
            try {
                IronSource.opened();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The user taps the ad. */
    public void click() {
        IronSource.clicked(getIntent().getStringExtra("placement"));
    }

    /** The video plays to its end. */
    public void complete() {
        IronSource.rewarded(getIntent().getStringExtra("placement"));
    }

    @Override
    public void finish() {
        super.finish();
        if (isRewardedVideo()) IronSource.closed();
    }

    private boolean isRewardedVideo() {
        return getIntent().hasExtra("placement");
    }
}
