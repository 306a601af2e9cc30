/*
 * Exposes methods that the ad's JavaScript can call. WebView runs them on its own bridge thread,
 * not the UI thread. Actions that open, close, play or fall back are posted to the handler given
 * at construction. The getters, and a few setters, call the ad directly so that JavaScript gets
 * its answer synchronously. MraidAd is the contract an ad implements for this bridge. It also
 * names the MRAID env and redirect methods that CustomWebView calls on its HtmlAd.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.calsavex.ads.ads.AdUnit;

/**
 * The JavaScript bridge "mraidHostBridge": the ad's MRAID calls run on the ad's handler, and the
 * getters answer with JSON strings.
 */
public final class MraidAdController {
    public final Handler handler;
    public final MraidAd ad;

    public MraidAdController(Handler handler, MraidAd ad) {
        this.handler = handler;
        this.ad = ad;
    }

    @JavascriptInterface
    public void open(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The redirect check runs when the posted task runs, not when JavaScript calls, so
                // a flag changed in between takes effect.
                if (!ad.isRedirectDisabled()) {
                    ad.openUri(Uri.parse(url));
                }
            }
        });
    }

    @JavascriptInterface
    public void close() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.closeAd();
            }
        });
    }

    @JavascriptInterface
    public void adLoaded() {
        // Unlike open and close, this is not posted: adLoaded runs directly on the JavaScript
        // bridge thread.
        ad.adLoaded();
    }

    @JavascriptInterface
    public void fallback() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The check and the fallback both run on the handler's thread, so posted calls are
                // checked one after another, and later calls skip once the ad reports the fallback
                // as triggered.
                if (!ad.isFallbackTriggered()) {
                    ad.fallback();
                }
            }
        });
    }

    @JavascriptInterface
    public void playVideo(final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ad.playVideo(Uri.parse(url));
            }
        });
    }

    @JavascriptInterface
    public void useCustomClose() {
        // Called directly on the bridge thread, like setOrientationProperties below.
        ad.useCustomClose();
    }

    @JavascriptInterface
    public void setOrientationProperties(String properties) {
        ad.setOrientationProperties(properties);
    }

    @JavascriptInterface
    public String getState() {
        return ad.getContainerState();
    }

    @JavascriptInterface
    public boolean isViewable() {
        return ad.isViewable();
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        return ad.getCurrentPosition();
    }

    @JavascriptInterface
    public String getDefaultPosition() {
        return ad.getDefaultPosition();
    }

    @JavascriptInterface
    public String getMaxSize() {
        return ad.getMaxSize();
    }

    @JavascriptInterface
    public String getScreenSize() {
        return ad.getScreenSize();
    }

    /**
     * What an MRAID ad offers to the bridge.
     */
    public interface MraidAd {
        void adLoaded();

        void preload();

        void openUri(Uri uri);

        void callImpBeacon();

        void closeAd();

        void setOrientationProperties(String properties);

        boolean isViewable();

        String getContainerState();

        Context getContext();

        String getCurrentAppOrientation();

        void setContainerState(String state);

        void setViewable(boolean viewable);

        void triggerError(String message);

        String getOrientationProperties();

        CustomWebView getCurrentWebView();

        String getCurrentPosition();

        String getDefaultPosition();

        String getExpandProperties();

        void setExpandProperties();

        String getMaxSize();

        String getScreenSize();

        /**
         * These three methods form the once-only guard that CustomWebView.onPageStarted uses:
         * check, create, then mark as created.
         */
        void createMraidEnvObject();

        boolean isMraidEnvObjectCreated();

        void setMraidEnvObjectCreated();

        /**
         * Consulted both by open here and by the WebView's link handling before any URL leaves the
         * ad.
         */
        boolean isRedirectDisabled();

        /**
         * CustomWebView passes a message such as "SSL error 3" and the failing URL here.
         */
        void logSslError(String message, String url);

        /**
         * This flag pair backs the guard in fallback(), which skips the call when
         * isFallbackTriggered is already true.
         */
        void setFallbackTriggered();

        boolean isFallbackTriggered();

        void getScreenScreenCapture(AdUnit.ScreenCaptureListener listener);

        void playVideo(Uri uri);

        void useCustomClose();

        void fallback();
    }
}
