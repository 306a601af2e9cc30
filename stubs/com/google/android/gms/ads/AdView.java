// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A banner: once loaded it shows the page of its ad response in a WebView, or a plain placeholder
 * with the word "Ad" when it is served without one.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;
    private ResponseInfo responseInfo;
    private String adResponse;
    private WebView page;

    public AdView(Context context) {
        super(context);
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Ignores the request and never checks that the ad size and ad unit ID were set, which the
     * real AdView requires before loading; the answer comes from StandInAdServer instead.
     */
    public void loadAd(AdRequest request) {
        StandInAdServer.request(adUnitId, new StandInAdServer.Answer() {
            @Override
            public void onFilled(long valueMicros) {
                if (destroyed) return;
                removeAllViews();
                responseInfo = new ResponseInfo();
                adResponse = StandInAdServer.adResponse(adUnitId);
                if (adResponse != null) {
                    page = new WebView(getContext());
                    page.loadDataWithBaseURL(null, StandInAdServer.html(adResponse), "text/html", "UTF-8", null);
                    addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                } else {
                    TextView placeholder = new TextView(getContext());
                    placeholder.setText("Ad");
                    placeholder.setGravity(Gravity.CENTER);
                    placeholder.setTextColor(Color.BLACK);
                    placeholder.setBackgroundColor(Color.rgb(255, 213, 79));
                    addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                }
                if (adListener != null) adListener.onAdLoaded();
                // The impression and a PRECISE paid event in USD fire right after loading here,
                // whereas the real SDK reports them only when the ad is counted and priced.
                if (adListener != null) adListener.onAdImpression();
                if (onPaidEventListener != null) {
                    onPaidEventListener.onPaidEvent(new AdValue(AdValue.PrecisionType.PRECISE, "USD", valueMicros));
                }
            }

            @Override
            public void onFailed(LoadAdError error) {
                if (!destroyed && adListener != null) adListener.onAdFailedToLoad(error);
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /** The user taps the ad, which opens its landing page over the app. */
    public void click() {
        if (adListener != null) adListener.onAdClicked();
        if (adListener != null) adListener.onAdOpened();
    }

    /** The user comes back from the landing page. */
    public void closeLandingPage() {
        if (adListener != null) adListener.onAdClosed();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
