/*
 * Puts a WebView client in place in the constructor, so each page event goes from the WebView
 * callbacks into the listener lists and, for MRAID setup, SSL logging and redirect checks, into
 * the ad unit. The ad unit and the external URL listener are plain fields set after construction,
 * and events that fire before they are set reach no one. Each dispatch loops over a copy of its
 * list, so a listener may register more listeners during a callback without a
 * ConcurrentModificationException.
 */
package com.calsavex.ads.ads.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calsavex.ads.ads.supers.HtmlAd;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad's WebView. Its client reports page start, finish and errors to the listeners, sets up
 * the MRAID environment on page start, logs SSL errors, and hands links to the external URL
 * listener unless the ad blocks redirects.
 */
public final class CustomWebView extends WebView {
    public final List<PageErrorListener> pageErrorListeners = new ArrayList<>();
    public final List<PageStartedListener> pageStartedListeners = new ArrayList<>();
    public final List<PageFinishedListener> pageFinishedListeners = new ArrayList<>();
    public ExternalUrlClickListener externalUrlClickListener;
    public HtmlAd adUnit;
    public Handler handler;

    public CustomWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The created flag makes the MRAID env object get built once per ad unit, even
                // though onPageStarted fires again on every reload or in-page navigation. It is
                // built before the started listeners run, so they can rely on it.
                if (adUnit != null && !adUnit.isMraidEnvObjectCreated()) {
                    adUnit.createMraidEnvObject();
                    adUnit.setMraidEnvObjectCreated();
                }
                for (PageStartedListener listener : new ArrayList<>(pageStartedListeners)) {
                    listener.onPageStarted();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                for (PageFinishedListener listener : new ArrayList<>(pageFinishedListeners)) {
                    listener.onPageFinished();
                }
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                for (PageErrorListener listener : new ArrayList<>(pageErrorListeners)) {
                    listener.onPageError();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslHandler, SslError error) {
                if (adUnit != null) {
                    // The log message carries the numeric primary error, for example "SSL error
                    // 3", together with the failing URL.
                    adUnit.logSslError("SSL error " + error.getPrimaryError(), error.getUrl());
                }
                // The load is always cancelled after logging and proceed is never called, so a
                // page with a certificate error is not shown.
                sslHandler.cancel();
            }

            @Override
            @SuppressWarnings("deprecation")
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // With no ad unit set, redirects count as allowed. With a disabled redirect or no
                // listener, the click is simply dropped.
                if ((adUnit == null || !adUnit.isRedirectDisabled()) && externalUrlClickListener != null) {
                    externalUrlClickListener.onExternalUrlClick(url);
                }
                // Returning true for every URL means the WebView never navigates by itself: a link
                // either goes to the listener or nowhere.
                return true;
            }
        });
    }

    public void addPageErrorListener(PageErrorListener listener) {
        // Duplicates are not checked, so a listener added twice is called twice per event. The
        // same holds for the two methods below.
        pageErrorListeners.add(listener);
    }

    public void addPageStartedListener(PageStartedListener listener) {
        pageStartedListeners.add(listener);
    }

    public void addPageFinishedListener(PageFinishedListener listener) {
        pageFinishedListeners.add(listener);
    }

    public void setAdUnit(HtmlAd adUnit) {
        this.adUnit = adUnit;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setExternalUrlClickListener(ExternalUrlClickListener listener) {
        this.externalUrlClickListener = listener;
    }

    public interface PageErrorListener {
        void onPageError();
    }

    public interface PageStartedListener {
        void onPageStarted();
    }

    public interface PageFinishedListener {
        void onPageFinished();
    }

    public interface ExternalUrlClickListener {
        void onExternalUrlClick(String url);
    }
}
