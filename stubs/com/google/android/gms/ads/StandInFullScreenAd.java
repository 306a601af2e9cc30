// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.app.Activity;

/**
 * What the stand-in's full screen ads share: show() reports the display and its paid value; the
 * ad stays on display until StandInAdServer.dismissFullScreenAd().
 */
public abstract class StandInFullScreenAd {
    public interface Filled {
        void onFilled(long valueMicros);
    }

    public interface Failed {
        void onFailed(LoadAdError error);
    }

    private final long valueMicros;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected StandInFullScreenAd(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    protected static void request(String adUnitId, Filled filled, Failed failed) {
        StandInAdServer.request(adUnitId, new StandInAdServer.Answer() {
            @Override
            public void onFilled(long valueMicros) {
                filled.onFilled(valueMicros);
            }

            @Override
            public void onFailed(LoadAdError error) {
                failed.onFailed(error);
            }
        });
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
            }
            return;
        }
        shown = true;
        StandInAdServer.onFullScreenShown(callback);
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", valueMicros));
        }
    }
}
