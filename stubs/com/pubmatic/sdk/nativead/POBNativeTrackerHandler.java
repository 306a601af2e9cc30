// Stand-in for PubMatic OpenWrap's native tracker handler (the SDK is not served here): fires
// tracker URLs with GET requests on a background thread, and picks the URLs out of event trackers.
package com.pubmatic.sdk.nativead;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.view.POBWebView;
import com.pubmatic.sdk.nativead.response.POBNativeAdResponse;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class POBNativeTrackerHandler {
    public static class Sender {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        public void sendTrackers(List<String> urls) {
            if (urls == null) {
                return;
            }
            for (String url : new ArrayList<>(urls)) {
                executor.execute(() -> {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (Exception e) {
                        POBLog.error("POBNativeTrackerHandler", "Failed to send tracker " + url + ": " + e);
                    }
                });
            }
        }
    }

    public static class TrackerWebViewClient extends WebViewClient {
        private final POBWebView webView;

        public TrackerWebViewClient(POBWebView webView) {
            this.webView = webView;
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            webView.destroy();
            return true;
        }
    }

    public final Sender sender = new Sender();

    public static Collection<String> extractUrls(ArrayList<POBNativeAdResponse.EventTracker> trackers) {
        List<String> urls = new ArrayList<>();
        for (POBNativeAdResponse.EventTracker tracker : trackers) {
            if (tracker.url != null && !tracker.url.isEmpty()) {
                urls.add(tracker.url);
            }
        }
        return urls;
    }
}
