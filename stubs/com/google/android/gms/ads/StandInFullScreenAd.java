// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;

/**
 * What the stand-in's full screen ads share: show() reports the display and its paid value; the
 * ad stays on display until StandInAdServer.dismissFullScreenAd(). An ad served with an ad response
 * shows its page in AdActivity, which reports the display once it is on screen.
 */
public abstract class StandInFullScreenAd {
    public interface Filled {
        void onFilled(long valueMicros);
    }

    public interface Failed {
        void onFailed(LoadAdError error);
    }

    private final long valueMicros;
    private final String adUnitId;
    private final String adResponse;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    protected StandInFullScreenAd(long valueMicros) {
        this(null, valueMicros);
    }

    protected StandInFullScreenAd(String adUnitId, long valueMicros) {
        this.valueMicros = valueMicros;
        this.adUnitId = adUnitId;
        this.adResponse = adUnitId == null ? null : StandInAdServer.adResponse(adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return new ResponseInfo();
    }

    String getHtml() {
        return StandInAdServer.html(adResponse);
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

    /**
     * Without an ad response no screen opens here and the display and its paid value are reported
     * at once, whereas the SDK opens its own full screen activity.
     */
    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (shown) {
            if (callback != null) {
                callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", MobileAds.ERROR_DOMAIN));
            }
            return;
        }
        shown = true;
        if (adResponse != null) {
            AdActivity.showing = this;
            activity.startActivity(new Intent(activity, AdActivity.class));
            return;
        }
        onShown();
    }

    void onShown() {
        FullScreenContentCallback callback = fullScreenContentCallback;
        StandInAdServer.onFullScreenShown(callback);
        if (callback != null) callback.onAdShowedFullScreenContent();
        if (callback != null) callback.onAdImpression();
        if (onPaidEventListener != null) {
            onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", valueMicros));
        }
    }
}
