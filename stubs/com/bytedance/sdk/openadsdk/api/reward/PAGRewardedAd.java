// Stand-in of the Pangle SDK's rewarded ad (the Pangle SDK is not served): loads the ad of a slot
// from what it is given (the JSON it is served with and its page markup) and shows it in TTRewardVideoActivity.
package com.bytedance.sdk.openadsdk.api.reward;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity;
import com.bytedance.sdk.openadsdk.api.PangleAd;

import java.util.HashMap;
import java.util.Map;

public class PAGRewardedAd extends PangleAd {
    public static PAGRewardedAd showing;
    private final String materialMeta;
    private final String markup;
    private PAGRewardedAdInteractionListener interactionListener;

    private PAGRewardedAd(Map<String, Object> extras, String materialMeta, String markup) {
        super(extras);
        this.materialMeta = materialMeta;
        this.markup = markup;
    }

    public static void loadAd(String slotId, String materialMeta, String markup, PAGRewardedAdLoadListener listener) {
        Map<String, Object> extras = new HashMap<>();
        extras.put("tag_id", slotId);
        // Reports the ad loaded at once, with no request and never onError, while Pangle loads
        // over the network and reports later.
        listener.onAdLoaded(new PAGRewardedAd(extras, materialMeta, markup));
    }

    public void setAdInteractionListener(PAGRewardedAdInteractionListener listener) {
        interactionListener = listener;
    }

    public PAGRewardedAdInteractionListener getInteractionListener() {
        return interactionListener;
    }

    public String getMarkup() { return markup; }

    public void show(Activity activity) {
        showing = this;
        activity.startActivity(new Intent(activity, TTRewardVideoActivity.class));
    }
}
