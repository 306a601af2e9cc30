// Stand-in of the Pangle SDK's rewarded video screen (the Pangle SDK is not served): shows the ad's
// markup in a WebView, tells its interaction listener when it shows, rewards and closes.
package com.bytedance.sdk.openadsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.api.reward.PAGRewardItem;
import com.bytedance.sdk.openadsdk.api.reward.PAGRewardedAd;

public class TTRewardVideoActivity extends Activity {
    private PAGRewardedAd ad;
    private boolean shown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = PAGRewardedAd.showing;
        WebView webView = new WebView(this);
        webView.loadDataWithBaseURL(null, ad.getMarkup(), "text/html", "UTF-8", null);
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

    /** The video has played to its end. */
    public void complete() {
        // The reward here is always 1 "coin", while Pangle reports the amount and name set up for
        // the ad's slot.
        ad.getInteractionListener().onUserEarnedReward(new PAGRewardItem(1, "coin"));
    }

    @Override
    public void finish() {
        super.finish();
        ad.getInteractionListener().onAdDismissed();
    }
}
