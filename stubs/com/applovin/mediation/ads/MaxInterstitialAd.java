// Stand-in of AppLovin MAX's interstitial (the AppLovin SDK is not served): a load takes the ad that
// the stand-in server was given for its ad unit; show opens it in AppLovin's full-screen activity.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.adview.AppLovinFullscreenActivity;
import com.applovin.impl.mediation.MaxServedAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

import java.util.HashMap;
import java.util.Map;

public class MaxInterstitialAd {
    private static final Map<String, MaxServedAd> SERVED = new HashMap<>();
    private final String adUnitId;
    private final Activity activity;
    protected MaxAdListener listener;
    private MaxServedAd ad;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
        this.activity = activity;
    }

    /** Stand-in of the MAX server: the next load of the ad's unit gets this ad. */
    public static synchronized void serve(MaxServedAd ad) {
        SERVED.put(ad.getAdUnitId(), ad);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        synchronized (MaxInterstitialAd.class) {
            ad = SERVED.remove(adUnitId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad != null) {
                listener.onAdLoaded(ad);
            } else {
                listener.onAdLoadFailed(adUnitId, new MaxError() {
                    @Override public int getCode() { return 204; }
                    @Override public String getMessage() { return "No fill"; }
                });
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
