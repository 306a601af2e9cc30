// Stand-in of AppLovin MAX's interstitial (the AppLovin SDK is not served): a load takes the ad that
// the stand-in server (MaxServedAd) was given for its ad unit; show opens it in AppLovin's full-screen activity.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.mediation.MaxServedAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private final Activity activity;
    protected MaxAdListener listener;
    private MaxServedAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * The ad comes from what was served for the unit, not from a request to MAX's servers; with
     * none, the listener gets no fill on the main thread.
     */
    public void loadAd() {
        ad = MaxServedAd.take(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, MaxServedAd.NO_FILL);
            }
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        AppLovinFullscreenActivity.show(activity, ad, listener);
        ad = null;
    }
}
