// Stand-in for Google Mobile Ads SDK (com.google.android.gms:play-services-ads, not served here): only the members this project calls.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of the ad server behind the SDK stand-in. An ad unit fills only after fill() names it;
 * any other request fails (NO_FILL unless fail() gave another code). Answers arrive on the main
 * looper, as the SDK's do.
 */
public final class StandInAdServer {

    public interface Answer {
        void onFilled(long valueMicros);

        void onFailed(LoadAdError error);
    }

    private static final Map<String, Long> FILLED = new HashMap<>();
    private static final Map<String, Integer> FAILING = new HashMap<>();
    private static final Map<String, String> AD_RESPONSE = new HashMap<>();
    private static FullScreenContentCallback shownCallback;

    private StandInAdServer() {
    }

    /** Ads for adUnitId fill from now on, each paying valueMicros in USD. */
    public static synchronized void fill(String adUnitId, long valueMicros) {
        FAILING.remove(adUnitId);
        FILLED.put(adUnitId, valueMicros);
        AD_RESPONSE.remove(adUnitId);
    }

    /**
     * Ads for adUnitId fill from now on with this ad response, JSON whose "html" is the ad's page:
     * a banner shows it, a full screen ad shows it in AdActivity.
     */
    public static synchronized void fill(String adUnitId, long valueMicros, String adResponse) {
        fill(adUnitId, valueMicros);
        AD_RESPONSE.put(adUnitId, adResponse);
    }

    static synchronized String adResponse(String adUnitId) {
        return AD_RESPONSE.get(adUnitId);
    }

    static String html(String adResponse) {
        try {
            return new JSONObject(adResponse).optString("html");
        } catch (JSONException e) {
            return "";
        }
    }

    /** Requests for adUnitId fail from now on with the SDK error code given. */
    public static synchronized void fail(String adUnitId, int errorCode) {
        FILLED.remove(adUnitId);
        FAILING.put(adUnitId, errorCode);
    }

    public static synchronized void reset() {
        FILLED.clear();
        FAILING.clear();
        AD_RESPONSE.clear();
        shownCallback = null;
    }

    /** The user closes the full screen ad on display. */
    public static void dismissFullScreenAd() {
        FullScreenContentCallback callback;
        synchronized (StandInAdServer.class) {
            callback = shownCallback;
            shownCallback = null;
        }
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }

    static synchronized void onFullScreenShown(FullScreenContentCallback callback) {
        shownCallback = callback;
    }

    static void request(String adUnitId, Answer answer) {
        final Long value;
        final Integer code;
        synchronized (StandInAdServer.class) {
            value = FILLED.get(adUnitId);
            code = FAILING.get(adUnitId);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (value != null) {
                answer.onFilled(value);
            } else {
                int errorCode = code != null ? code : AdRequest.ERROR_CODE_NO_FILL;
                answer.onFailed(new LoadAdError(errorCode, "Request for " + adUnitId + " failed", MobileAds.ERROR_DOMAIN));
            }
        });
    }
}
