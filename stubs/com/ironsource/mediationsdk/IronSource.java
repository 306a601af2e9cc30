// Stand-in for the ironSource mediation SDK's public entry (com.ironsource.sdk:mediationsdk, not served here): only the members this project calls.
// A rewarded video that its stand-in server makes available shows in ControllerActivity, which tells the LevelPlay and impression listeners.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.sdk.controller.ControllerActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class IronSource {
    private static Boolean consent;
    private static Activity resumedActivity;

    public static synchronized void setConsent(boolean given) { consent = given; }

    public static synchronized Boolean getConsent() { return consent; }

    public static synchronized void onResume(Activity activity) { resumedActivity = activity; }

    public static synchronized void onPause(Activity activity) {
        if (resumedActivity == activity) resumedActivity = null;
    }

    public static synchronized Activity getResumedActivity() { return resumedActivity; }

    private static final List<ImpressionDataListener> impressionListeners = new CopyOnWriteArrayList<>();
    private static LevelPlayRewardedVideoListener rewardedListener;
    private static AdInfo rewardedAd;
    private static String rewardedPage;

    public static void addImpressionDataListener(ImpressionDataListener listener) { impressionListeners.add(listener); }

    public static void removeImpressionDataListener(ImpressionDataListener listener) { impressionListeners.remove(listener); }

    public static synchronized void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) { rewardedListener = listener; }

    /** Stand-in of LevelPlay's server: a rewarded video that adNetwork serves, showing pageUrl, becomes available. */
    public static void serveRewardedVideo(String adNetwork, String pageUrl) {
        synchronized (IronSource.class) {
            rewardedAd = new AdInfo(adNetwork);
            rewardedPage = pageUrl;
        }
        rewardedListener.onAdAvailable(rewardedAd);
    }

    /** Shows the available rewarded video over the resumed activity. */
    public static synchronized void showRewardedVideo(String placementName) {
        // Nothing checks that a video is available before the activity starts, and onAdShowFailed
        // is never sent, whereas LevelPlay reports a failed show when no ad is ready.
        resumedActivity.startActivity(new Intent(resumedActivity, ControllerActivity.class)
                .putExtra("url", rewardedPage).putExtra("placement", placementName));
    }

    /** ControllerActivity's events: the impression and the opening, a click, the reward, the closing. */
    public static void opened() throws JSONException {
        // The impression carries only adNetwork here, whereas ironSource's impression data also
        // holds fields such as the revenue.
        ImpressionData impression = new ImpressionData(new JSONObject().put("adNetwork", rewardedAd.getAdNetwork()));
        for (ImpressionDataListener listener : impressionListeners) listener.onImpressionSuccess(impression);
        rewardedListener.onAdOpened(rewardedAd);
    }

    public static void clicked(String placementName) { rewardedListener.onAdClicked(new Placement(placementName, 1), rewardedAd); }

    /**
     * Every reward reports an amount of 1 here, whereas LevelPlay reports the amount configured
     * for the placement.
     */
    public static void rewarded(String placementName) { rewardedListener.onAdRewarded(new Placement(placementName, 1), rewardedAd); }

    public static void closed() { rewardedListener.onAdClosed(rewardedAd); }
}
