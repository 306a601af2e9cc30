// Stand-in of the Unity Ads (3.x) SDK's entry point (the Unity Ads SDK is not served): keeps the
// app's listeners, loads an ad of a placement from the URL it is given and shows it in AdUnitActivity.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.services.ads.adunit.AdUnitActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { SHOW_ERROR }

    private static final CopyOnWriteArrayList<IUnityAdsListener> listeners = new CopyOnWriteArrayList<>();
    private static final Map<String, String> loaded = new HashMap<>();

    private UnityAds() {
    }

    public static void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    /** The ad of placementId, a page at adUrl, is ready. */
    public static void load(String placementId, String adUrl) {
        // Ready is reported at once from the given URL, unlike Unity Ads, whose load(placementId)
        // fetches the ad and reports later.
        loaded.put(placementId, adUrl);
        for (IUnityAdsListener listener : listeners) listener.onUnityAdsReady(placementId);
    }

    public static void show(Activity activity, String placementId) {
        String adUrl = loaded.remove(placementId);
        if (adUrl == null) {
            for (IUnityAdsListener listener : listeners) listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId);
            return;
        }
        activity.startActivity(new Intent(activity, AdUnitActivity.class).putExtra("placement", placementId).putExtra("url", adUrl));
    }

    public static void started(String placementId) {
        for (IUnityAdsListener listener : listeners) listener.onUnityAdsStart(placementId);
    }

    public static void finished(String placementId, FinishState state) {
        for (IUnityAdsListener listener : listeners) listener.onUnityAdsFinish(placementId, state);
    }
}
