// Stand-in of AppLovin MAX's banner view (the AppLovin SDK is not served): keeps its ad unit and
// its listener in its MaxAdViewImpl, as the SDK does; a load shows the ad that the stand-in server
// (MaxServedAd) gives its unit in an AppLovinAdView of its own.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.impl.mediation.MaxServedAd;
import com.applovin.impl.mediation.ads.MaxAdViewImpl;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {
    private final MaxAdViewImpl impl;
    private MaxServedAd loaded;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        impl = new MaxAdViewImpl(adUnitId);
    }

    public String getAdUnitId() {
        return impl.adUnitId;
    }

    /**
     * Any object is accepted here and cast on load, while MAX's setListener takes a
     * MaxAdViewAdListener.
     */
    public void setListener(Object listener) {
        impl.adListener = listener;
    }

    /**
     * Each load takes the single ad served for the unit, so a second load without a new serve
     * reports no fill, and nothing refreshes on its own as MAX banners do.
     */
    public void loadAd() {
        MaxServedAd ad = MaxServedAd.take(getAdUnitId());
        MaxAdViewAdListener listener = (MaxAdViewAdListener) impl.adListener;
        if (ad == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoadFailed(getAdUnitId(), MaxServedAd.NO_FILL));
            return;
        }
        removeAllViews();
        ad.adView = new AppLovinAdView(getContext(), ad.pageUrl);
        addView((AppLovinAdView) ad.adView);
        loaded = ad;
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdLoaded(ad));
    }

    /** The user taps the banner. */
    public void click() {
        ((MaxAdViewAdListener) impl.adListener).onAdClicked(loaded);
    }
}
