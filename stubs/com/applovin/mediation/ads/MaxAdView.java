// Stand-in of AppLovin MAX's banner view (the AppLovin SDK is not served): keeps its ad unit and
// its listener in its MaxAdViewImpl, as the SDK does.
package com.applovin.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.applovin.impl.mediation.ads.MaxAdViewImpl;

public class MaxAdView extends FrameLayout {
    private final MaxAdViewImpl impl;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        impl = new MaxAdViewImpl(adUnitId);
    }

    public String getAdUnitId() {
        return impl.adUnitId;
    }

    public void setListener(Object listener) {
        impl.adListener = listener;
    }
}
