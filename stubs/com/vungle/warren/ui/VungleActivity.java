// Stand-in of the Vungle (6.x) SDK's full-screen ad screen (the Vungle SDK is not served): shows
// the played Advertisement's markup in a WebView and tells the play callback of the ad's events.
package com.vungle.warren.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.vungle.warren.Vungle;
import com.vungle.warren.model.Advertisement;
import com.vungle.warren.PlayAdCallback;

public class VungleActivity extends Activity {
    private Advertisement advertisement;
    private PlayAdCallback callback;
    private boolean started;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertisement = Vungle.playing;
        callback = Vungle.playingCallback;
        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, advertisement.getMarkup(), "text/html", "UTF-8", null);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!started) {
            started = true;
            callback.onAdStart(advertisement.placementId);
            callback.creativeId(advertisement.getCreativeId());
        }
    }

    /** The user taps the ad. */
    public void click() {
        callback.onAdClick(advertisement.placementId);
    }

    @Override
    public void finish() {
        super.finish();
        // This stub always reports completed and no call-to-action click, even after click(),
        // unlike Vungle, which reports what actually happened.
        callback.onAdEnd(advertisement.placementId, true, false);
    }
}
