// Stand-in of AppLovin's full-screen ad screen (the AppLovin SDK is not served): shows the ad's
// page in a WebView and tells the ad's listener that it shows, is clicked, rewards and is hidden.
package com.applovin.adview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.applovin.impl.mediation.MaxServedAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class AppLovinFullscreenActivity extends Activity {
    private static MaxServedAd pendingAd;
    private static MaxAdListener pendingListener;
    private MaxServedAd ad;
    private MaxAdListener listener;
    private boolean shown;

    public static void show(Activity host, MaxServedAd ad, MaxAdListener listener) {
        pendingAd = ad;
        pendingListener = listener;
        host.startActivity(new Intent(host, AppLovinFullscreenActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ad = pendingAd;
        listener = pendingListener;
        WebView webView = new WebView(this);
        webView.loadUrl(ad.pageUrl);
        setContentView(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            shown = true;
            if (listener instanceof MaxRewardedAdListener) ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad);
            listener.onAdDisplayed(ad);
        }
    }

    /** The user taps the ad. */
    public void click() {
        listener.onAdClicked(ad);
    }

    /** A rewarded video plays to its end: the user earns one reward. */
    public void complete() {
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        rewarded.onRewardedVideoCompleted(ad);
        rewarded.onUserRewarded(ad, new MaxReward() {
            // The label and the amount of 1 are fixed here, while MAX gives the reward that is set
            // for the ad unit.
            @Override public String getLabel() { return "reward"; }
            @Override public int getAmount() { return 1; }
        });
    }

    @Override
    public void finish() {
        super.finish();
        listener.onAdHidden(ad);
    }
}
