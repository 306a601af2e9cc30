/*
 * Shared state and helpers for every ad unit. Subclasses implement preload and render, and report
 * the preload outcome to everything in preloadListeners through broadcastPreloadSuccess or
 * broadcastPreloadError. Beacons, sizes and redirects read Controller's context, server URL and
 * app context, so init must have run.
 */
package com.calsavex.ads.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.calsavex.ads.Controller;
import com.calsavex.ads.ScreenCapture;
import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import radio.serbia.R;

/**
 * Base of every ad unit: the server's data for the ad, its state, beacons and preload listeners.
 */
public abstract class AdUnit {
    public boolean loaded;
    public boolean beenRendered;
    public boolean impressed;
    public boolean isWatermarkNeeded;
    public JSONObject data;
    public JSONObject response;
    public WeakReference<Context> context;
    public String placementId;
    public String id;
    public String clickUrl;
    public AdActivity activity;
    public EventListener eventListener;
    public final List<OnPreloadListener> preloadListeners = new ArrayList<>();
    public Object omAdSession;

    public AdUnit(String placementId, JSONObject data, JSONObject response) {
        this.placementId = placementId;
        this.data = data;
        this.response = response;
        // An ad without its own id takes the placement id, so beacons always carry one.
        this.id = data.optString("id", placementId);
        this.clickUrl = data.optString("clickUrl", "");
        this.isWatermarkNeeded = data.optBoolean("watermark", false);
        // Starts as the SDK context; InfeedHtml.render replaces it with the context it is given.
        this.context = new WeakReference<>(Controller.getInstance().context);
    }

    public abstract void preload();

    public abstract void render(Context context) throws DioSdkInternalException;

    /**
     * The ad's width in pixels, from its "w" in dp.
     */
    public int getWidth() {
        // For example, "w": 320 at density 2.0 gives 640 px. With no "w" the width is 300 dp, and
        // the float result is truncated, so 300 dp at density 2.625 gives 787.
        return getPxToDp(data.optInt("w", 300));
    }

    public int getHeight() {
        return getPxToDp(data.optInt("h", 250));
    }

    /**
     * Converts dp to pixels.
     */
    public static int getPxToDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Controller.getInstance().context.getResources().getDisplayMetrics());
    }

    public static ProgressBar createProgressBar() {
        ProgressBar bar = new ProgressBar(Controller.getInstance().context, null, android.R.attr.progressBarStyleHorizontal);
        bar.setId(R.string.headlineProgressBar);
        return bar;
    }

    public boolean hasBeenRendered() {
        return beenRendered;
    }

    public void close() {
        Log.d("AdUnit", "close " + placementId);
    }

    public void broadcastPreloadError() {
        // Iterates over a copy, so a listener can add or remove listeners while it is being told
        // without a ConcurrentModificationException.
        for (OnPreloadListener listener : new ArrayList<>(preloadListeners)) {
            listener.onError();
        }
    }

    public void broadcastPreloadSuccess() {
        // Set before the listeners run, so they already see loaded as true.
        loaded = true;
        for (OnPreloadListener listener : new ArrayList<>(preloadListeners)) {
            listener.onLoaded();
        }
    }

    public String generateImpBeacon() {
        // The fallback impression URL: for placement P1 and ad id A7 it is serverUrl followed by
        // /beacon?imp&placementId=P1&adId=A7.
        return Controller.getInstance().serverUrl + "/beacon?imp&placementId=" + placementId + "&adId=" + id;
    }

    public void callBeacon(String url) {
        // A GET with no listener, so the answer is dropped and a failure is only logged by http.
        Controller.getInstance().http(url, null, null);
    }

    public void callImpBeacon() {
        String imp = data.optString("imp");
        // The server's own imp URL wins; an empty or missing one falls back to the generated
        // beacon.
        callBeacon(imp.isEmpty() ? generateImpBeacon() : imp);
    }

    public void markImpressed() {
        // Every call fires another beacon; guarding against repeats is left to the caller, as
        // InfeedHtml does with impressed.
        impressed = true;
        callImpBeacon();
    }

    /**
     * Sends the viewable-impression metric when the ad is still at least half in view after ms.
     */
    public void registerMRCImpression(final ViewabilityMeasurer measurer, int ms) {
        // The check runs only once, on the main thread, when the delay ends. For example, with ms
        // 1000, an ad that is 60% in view at that moment and not stopped sends the impression URL
        // plus &metric=viewable, whatever happened in between.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!measurer.stopped && measurer.viewablePercent >= 50) {
                    String imp = data.optString("imp");
                    callBeacon((imp.isEmpty() ? generateImpBeacon() : imp) + "&metric=viewable");
                }
            }
        }, ms);
    }

    /**
     * Opens the URL outside the app.
     */
    public void redirect(String url) {
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context, not from an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Controller.getInstance().appContext.startActivity(intent);
    }

    public interface ScreenCaptureListener {
        void onScreenCaptured(ScreenCapture capture);
    }

    public interface OnPreloadListener {
        void onLoaded();

        void onError();

        void onNoFill();
    }

    public interface EventListener {
        void onClicked();

        void onAdCompleted();
    }
}
