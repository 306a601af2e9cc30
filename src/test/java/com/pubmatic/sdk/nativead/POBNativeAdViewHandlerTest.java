/*
 * Shows a native ad whose trackers all point at a local HTTP server. It then checks which tracker
 * paths the view handler requests on attach and on clicks, which URL it opens, and which listener
 * events it raises. showAd wires the parts in order: the response feeds a renderer, and the
 * renderer becomes the handler's listener. The views get the handler as their click listener, and
 * attaching the ad view to the window calls onAdViewAttachedToWindow. The server records each
 * request path in hits, which takeHits drains.
 */
package com.pubmatic.sdk.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pubmatic.sdk.nativead.renderer.POBNativeAdRenderer;
import com.pubmatic.sdk.nativead.response.POBNativeAdLinkResponse;
import com.pubmatic.sdk.nativead.response.POBNativeAdResponse;
import com.pubmatic.sdk.nativead.response.POBNativeAdResponseAsset;
import com.pubmatic.sdk.openwrap.core.nativead.POBNativeEventTrackingMethod;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class POBNativeAdViewHandlerTest {
    /**
     * The server's handler thread fills this queue and the test thread reads it, hence a blocking
     * queue.
     */
    private final BlockingQueue<String> hits = new LinkedBlockingQueue<>();
    private final List<String> events = new ArrayList<>();
    private HttpServer server;
    private String base;
    private TextView title;
    private View privacy;
    private POBNativeAdViewHandler handler;

    @Before
    public void showAd() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            hits.add(exchange.getRequestURI().getPath());
            // Status 204 with length -1 sends an empty reply, so each tracker request completes at
            // once.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        POBNativeAdResponse response = new POBNativeAdResponse();
        response.impressionTrackers = Collections.singletonList(base + "/imp");
        // Of the two event trackers, only the image one is expected to be requested; the script
        // URL never appears in hits.
        response.eventTrackers.add(new POBNativeAdResponse.EventTracker(1, POBNativeEventTrackingMethod.IMAGE, base + "/img"));
        response.eventTrackers.add(new POBNativeAdResponse.EventTracker(1, POBNativeEventTrackingMethod.JAVASCRIPT, base + "/tracker.js"));
        // The ad-level link has no fallback URL, only two click trackers. Its second tracker is
        // requested on every click, and its first only on clicks outside the assets.
        response.link = new POBNativeAdLinkResponse("https://example.com/ad", null,
                Arrays.asList(base + "/ad-click", base + "/clicktrack.pubmatic.com/c"));
        // Asset 2 carries its own fallback URL and click tracker; the title view is tagged 2 to
        // match it.
        response.assets.add(new POBNativeAdResponseAsset(2, new POBNativeAdLinkResponse(null, "https://example.com/title",
                Collections.singletonList(base + "/asset-click"))));
        response.privacyUrl = "https://example.com/privacy";

        POBNativeAdProvider ad = new POBNativeAdProvider();
        ad.nativeAdListener = new POBNativeAdListener() {
            @Override
            public void onNativeAdImpression(POBNativeAdProvider provider) {
                events.add("impression");
            }

            @Override
            public void onNativeAdClicked(POBNativeAdProvider provider) {
                events.add("click");
            }

            @Override
            public void onNativeAdClicked(POBNativeAdProvider provider, String assetId) {
                events.add("click " + assetId);
            }
        };

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout adView = new FrameLayout(activity);
        title = new TextView(activity);
        title.setTag(2);
        privacy = new View(activity);
        // The privacy_icon tag marks the view whose click opens privacyUrl instead of a link.
        privacy.setTag("privacy_icon");
        adView.addView(title);
        adView.addView(privacy);

        handler = new POBNativeAdViewHandler();
        handler.adView = adView;
        handler.adViewListener = new POBNativeAdRenderer(activity, ad, response);
        title.setOnClickListener(handler);
        privacy.setOnClickListener(handler);
        // setContentView below attaches adView, so the impression is sent during setup. The click
        // tests first drain those two hits for this reason.
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                handler.onAdViewAttachedToWindow();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        activity.setContentView(adView);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Collects up to count request paths, waiting up to 5 seconds for each. It then requires the
     * queue to stay empty for 300 ms, so an extra tracker request fails the test. The paths go
     * into a set, so their order does not matter.
     */
    private Set<String> takeHits(int count) throws InterruptedException {
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < count; i++) {
            String path = hits.poll(5, TimeUnit.SECONDS);
            if (path != null) {
                paths.add(path);
            }
        }
        assertNull(hits.poll(300, TimeUnit.MILLISECONDS));
        return paths;
    }

    @Test
    public void attachSendsImpressionTrackersOnce() throws Exception {
        // A second attach after setup must add nothing: still only the impression and image
        // trackers, and one impression event.
        handler.onAdViewAttachedToWindow();

        assertEquals(new HashSet<>(Arrays.asList("/imp", "/img")), takeHits(2));
        assertEquals(Collections.singletonList("impression"), events);
    }

    @Test
    public void assetClickAddsOnlyPubMaticAdTrackersAndOpensFallback() throws Exception {
        takeHits(2);
        // Clicking the title sends the asset's tracker plus the ad link's second tracker but not
        // /ad-click. It opens the asset's fallback URL and reports the click with asset id 2.
        title.performClick();

        assertEquals(new HashSet<>(Arrays.asList("/asset-click", "/clicktrack.pubmatic.com/c")), takeHits(2));
        assertEquals("https://example.com/title", shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("impression", "click 2"), events);
    }

    @Test
    public void privacyIconOpensPrivacyUrl() throws Exception {
        takeHits(2);
        // A privacy click sends both ad link trackers and raises the plain click callback, without
        // an asset id.
        privacy.performClick();

        assertEquals(new HashSet<>(Arrays.asList("/ad-click", "/clicktrack.pubmatic.com/c")), takeHits(2));
        assertEquals("https://example.com/privacy", shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(Arrays.asList("impression", "click"), events);
    }
}
