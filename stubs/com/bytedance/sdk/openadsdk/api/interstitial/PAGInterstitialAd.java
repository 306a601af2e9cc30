// Stand-in of the Pangle SDK's interstitial ad (the Pangle SDK is not served): loads the ad of a slot
// from what it is given (the JSON it is served with and the page of its markup) and shows it in
// TTFullScreenExpressVideoActivity.
package com.bytedance.sdk.openadsdk.api.interstitial;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity;
import com.bytedance.sdk.openadsdk.api.PangleAd;

import java.util.HashMap;
import java.util.Map;

public class PAGInterstitialAd extends PangleAd {
    public static PAGInterstitialAd showing;
    private final String materialMeta;
    private final WebView page;
    private PAGInterstitialAdInteractionListener interactionListener;

    private PAGInterstitialAd(Map<String, Object> extras, String materialMeta, WebView page) {
        super(extras);
        this.materialMeta = materialMeta;
        this.page = page;
    }

    public static void loadAd(String slotId, String materialMeta, WebView page, PAGInterstitialAdLoadListener listener) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("tag_id", slotId);
        // Reports the ad loaded at once, with no request and never onError, while Pangle loads
        // over the network and reports later.
        listener.onAdLoaded(new PAGInterstitialAd(extras, materialMeta, page));
    }

    public void setAdInteractionListener(PAGInterstitialAdInteractionListener listener) {
        interactionListener = listener;
    }

    public PAGInterstitialAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    public WebView getPage() { return page; }

    public void show(Activity activity) {
        showing = this;
        activity.startActivity(new Intent(activity, TTFullScreenExpressVideoActivity.class));
    }
}
