/*
 * Robolectric tests that run AdHostActivity against an AdServerStandIn, created fresh before each
 * test and stopped after it. Each test first puts a JSON answer for a placement into
 * server.answers, built with AdHostRun and adjusted with withData, and then starts the host. It
 * then waits with await for a slot to fill, a WebView to appear or a beacon to arrive. Finally it
 * asserts on the bound views, the SDK's ad objects and the requests and beacons the server
 * recorded. The answers must be in place before start, because the host requests its ads while it
 * starts.
 */
package com.calsavex.example;

import static com.calsavex.example.AdHostActivity.HEADLINE;
import static com.calsavex.example.AdHostActivity.INTERSCROLLER;
import static com.calsavex.example.AdHostRun.await;
import static com.calsavex.example.AdHostRun.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calsavex.ads.ads.AdActivity;
import com.calsavex.ads.ads.Headline;
import com.calsavex.ads.ads.Interscroller;
import com.calsavex.ads.ads.MediumRectangle;
import com.calsavex.ads.ads.components.MraidAdController;
import com.calsavex.ads.ads.supers.HtmlAd;
import com.calsavex.ads.containers.HeadlineCoverLayout;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServerStandIn;
import radio.serbia.R;

/**
 * The ad jobs as the example host binds them, against the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CalsavexAdsTest {
    /**
     * Holds the answers, media files, received requests and beacons, and a new one per test keeps
     * one test's beacons out of the next.
     */
    AdServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = new AdServerStandIn();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    String track(String what) {
        // Beacons are recorded as path and query without the host, so track("imp&ad=h1") gives
        // /track?imp&ad=h1.
        return "/track?" + what;
    }

    void awaitBeacon(final String beacon) throws Exception {
        await(() -> server.beacons.contains(beacon));
    }

    /**
     * Adds one integer field to the ad object of a built answer. Calls can be nested to add two,
     * as the auto-close test does.
     */
    static String withData(String answer, String key, int value) throws Exception {
        JSONObject json = new JSONObject(answer);
        json.getJSONObject("ad").put(key, value);
        return json.toString();
    }

    String landingOpened() {
        // Reads the next activity started on the application and returns its data URI, which is
        // where the SDK's landing-page intent points.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString();
    }

    @Test
    public void headlineHtmlAdIsBoundWithItsCoverAndSendsImpressionAndClick() throws Exception {
        // The test waits for two beacons on this impression URL, one with metric=adLoad appended
        // and one exactly as given.
        server.answers.put(HEADLINE, AdHostRun.html("<html><body>Radio Shop</body></html>", server.url() + track("imp&ad=h1")));
        final AdHostActivity host = AdHostRun.start(server);
        HtmlAd ad = AdHostRun.finishPage(HEADLINE);
        await(() -> host.headlineSlot.getChildCount() > 0);

        // The slot's first child uses the string resource rootHeadlineContainer as its view id.
        assertEquals(R.string.rootHeadlineContainer, host.headlineSlot.getChildAt(0).getId());
        HeadlineCoverLayout cover = ((Headline.HeadlineHtml) ad).coverLayout;
        // The container's adView is the ad's cover layout itself, so the cover is what the slot
        // shows.
        assertSame(host.headlineContainer.adView, cover);
        assertEquals("Today on air", ((TextView) cover.findViewById(R.id.title_infeed_text)).getText().toString());
        assertEquals("Listen", cover.infeedButton.getText().toString());
        assertEquals(View.VISIBLE, cover.findViewById(R.id.advertiser_infeed_text).getVisibility());
        assertEquals("https://appsrv.display.io/srv", shadowOf(ad.webView).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(ad.webView).getLastLoadDataWithBaseURL().data.contains("Radio Shop"));
        assertTrue(shadowOf(ad.webView).getJavascriptInterface("mraidHostBridge") instanceof MraidAdController);
        // No resize or expand has happened, so the container state is still default.
        assertEquals("default", ad.getContainerState());
        awaitBeacon(track("imp&ad=h1&metric=adLoad"));
        awaitBeacon(track("imp&ad=h1"));

        // The click opens LANDING and also sends a beacon to the /beacon path, where both the
        // placementId and the adId equal the placement id.
        cover.infeedButton.performClick();
        assertEquals(AdHostRun.LANDING, landingOpened());
        awaitBeacon("/beacon?click&placementId=" + HEADLINE + "&adId=" + HEADLINE);
    }

    @Test
    public void adLoadedFromTheBridgeBeatsTheTimeoutAndLinksOpenOnlyAfterAQuickTap() throws Exception {
        // With a 2000 ms load timeout and no page callbacks fired, only the bridge's adLoaded call
        // can get the ad shown.
        server.answers.put(HEADLINE, withData(AdHostRun.html("<html/>", server.url() + track("imp")), "adLoadTimeoutMS", 2000));
        final AdHostActivity host = AdHostRun.start(server);
        await(() -> unit(HEADLINE) instanceof HtmlAd && ((HtmlAd) unit(HEADLINE)).webView != null);
        HtmlAd ad = (HtmlAd) unit(HEADLINE);
        MraidAdController bridge = (MraidAdController) shadowOf(ad.webView).getJavascriptInterface("mraidHostBridge");
        bridge.adLoaded();
        await(() -> host.headlineSlot.getChildCount() > 0);

        // An open with no touch before it starts no activity, and the same open after a tap starts
        // the landing page.
        bridge.open("https://advertiser.example/auto");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        long now = SystemClock.uptimeMillis();
        // Down and up share one timestamp, so the tap lasts 0 ms.
        ad.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ad.webView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        bridge.open("https://advertiser.example/tapped");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://advertiser.example/tapped", landingOpened());
    }

    @Test
    public void autoCloseWaitsUntilOneSecondAfterTheCloseButtonCountdown() throws Exception {
        // autoClose 5 and xButtonAfter 2. The assertions below pin the close to between 7500 and
        // 8100 ms of looper time after binding.
        server.answers.put(HEADLINE, withData(withData(AdHostRun.html("<html/>", server.url() + track("imp")),
                "autoClose", 5), "xButtonAfter", 2));
        final AdHostActivity host = AdHostRun.start(server);
        HtmlAd ad = AdHostRun.finishPage(HEADLINE);
        await(() -> host.headlineSlot.getChildCount() > 0);
        // The ad is handed a built AdActivity, so that isFinishing shows whether auto-close has
        // run.
        ad.activity = Robolectric.buildActivity(AdActivity.class).setup().get();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7500));
        assertFalse(ad.activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ad.activity.isFinishing());
    }

    @Test
    public void htmlAdThatNeverLoadsFallsBackAtTheTimeout() throws Exception {
        // With a 1000 ms timeout and no page callbacks or adLoaded, the ad never reports loaded.
        // The SDK then sends the imp URL with metric=fallback, marks the fallback and binds
        // nothing.
        server.answers.put(HEADLINE, withData(AdHostRun.html("<html/>", server.url() + track("imp")), "adLoadTimeoutMS", 1000));
        final AdHostActivity host = AdHostRun.start(server);
        awaitBeacon(track("imp&metric=fallback"));
        assertTrue(((HtmlAd) unit(HEADLINE)).isFallbackTriggered());
        assertEquals(0, host.headlineSlot.getChildCount());
    }

    @Test
    public void headlineVideoIsCachedPlayedAndRestartsUntilClicked() throws Exception {
        server.answers.put(HEADLINE, AdHostRun.vast(server, "v2"));
        final AdHostActivity host = AdHostRun.start(server);
        await(() -> host.headlineSlot.getChildCount() > 0);
        final Headline.HeadlineVideo ad = (Headline.HeadlineVideo) unit(HEADLINE);

        // vast put v2.mp4 on the server, and the SDK caches it under calsavex.ads-cache in the
        // app's cache dir and plays from that path.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "calsavex.ads-cache/v2.mp4");
        assertEquals(8, cached.length());
        assertEquals(cached.getPath(), ad.player.uri.toString());
        await(() -> ad.player.isPlaying());
        await(() -> ad.impressed);
        awaitBeacon(track("imp&ad=v2"));

        // The shadow player's 3 s duration lets the video complete. The progress bar is then gone
        // and the player is playing again.
        await(() -> server.beacons.contains(track("complete&ad=v2")));
        assertEquals(View.GONE, ad.coverLayout.findViewById(R.string.headlineProgressBar).getVisibility());
        assertTrue(ad.player.isPlaying());

        ad.coverLayout.headlineButton.performClick();
        assertEquals(AdHostRun.LANDING, landingOpened());
        awaitBeacon(track("click&ad=v2"));
    }

    @Test
    public void interscrollerVideoFillsTheListHeightAndCapsFlingsUntilImpression() throws Exception {
        // maxAcceleration 3000 is an extra field in the ad data.
        server.answers.put(INTERSCROLLER, AdHostRun.vast(server, "v3", new JSONObject().put("maxAcceleration", 3000)));
        final AdHostActivity host = AdHostRun.start(server);
        await(() -> host.interscrollerSlot.getChildCount() > 0);
        Interscroller.InterscrollerVideoAd ad = (Interscroller.InterscrollerVideoAd) unit(INTERSCROLLER);

        assertSame(ad.player.playerView, host.interscrollerSlot.getChildAt(0));
        // The video view's height is set to the list's height, so the ad fills the list.
        assertEquals(host.feed.getHeight(), ad.player.playerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, ad.headerLayout.getVisibility());
        await(() -> host.feed.getOnFlingListener() != null);
        // A fling of magnitude 5000, above 3000, is consumed (true), and one of 2000, below it, is
        // not (false).
        assertTrue(host.feed.getOnFlingListener().onFling(0, -5000));
        assertFalse(host.feed.getOnFlingListener().onFling(0, 2000));
        awaitBeacon(track("imp&ad=v3"));

        ad.tapLayout.findViewById(R.string.tapToLearnMoreLayout).performClick();
        assertEquals(AdHostRun.LANDING, landingOpened());
    }

    @Test
    public void interscrollerHtmlNeedsTheWebViewPackageAndIsSizedTwoByThree() throws Exception {
        server.answers.put(INTERSCROLLER, AdHostRun.html("<html/>", server.url() + track("imp&ad=i4")));
        AdHostActivity host = AdHostRun.start(server);
        HtmlAd ad = AdHostRun.finishPage(INTERSCROLLER);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Without an installed WebView package the container attaches nothing, even after 1 s of
        // looper time.
        assertEquals(0, host.interscrollerSlot.getChildCount());

        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(webView);
        // Binding again after the package is installed attaches containerLayout.
        host.interscrollerContainer.bindTo(host.interscrollerSlot);
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(ad.container.containerLayout, host.interscrollerSlot.getChildAt(0));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ad.webView.getLayoutParams();
        int width = host.getResources().getDisplayMetrics().widthPixels;
        int slot = host.feed.getHeight();
        // When width/height is below 0.6666 the width limits and the expected height is
        // width/0.6666. Otherwise the height less 28 dp limits and the expected width is 0.6666 of
        // it. For example, a list 320 px wide and 480 px high has a ratio of 0.6667, so the
        // expected width is (480 - dp(28)) * 0.6666.
        assertEquals(width / (double) slot < 0.6666 ? (int) (width / 0.6666) : (int) ((slot - AdHostRun.dp(28)) * 0.6666),
                width / (double) slot < 0.6666 ? lp.height : lp.width);
        host.feed.scrollBy(0, 400);
        awaitBeacon(track("imp&ad=i4"));
        // After a 400 px scroll, translationY equals minus the slot's top, so the ad stays at the
        // list's top while the slot moves.
        assertEquals(-host.interscrollerSlot.getTop(), (int) ad.container.containerLayout.getTranslationY());
    }

    @Test
    public void mediumRectangleIsBoundAsItsContainerAndNoFillLeavesSlotEmpty() throws Exception {
        // The headline placement is answered with a mediumrectangle ad, and it is still bound
        // through headlineContainer because the placement is configured as HEADLINE.
        server.answers.put(HEADLINE, new JSONObject().put("ad", new JSONObject().put("type", "mediumrectangle")
                .put("markup", "<html/>").put("imp", server.url() + track("imp&ad=m5"))).toString());
        AdHostActivity host = AdHostRun.start(server);
        HtmlAd ad = AdHostRun.finishPage(HEADLINE);
        awaitBeacon(track("imp&ad=m5"));

        assertTrue(ad instanceof MediumRectangle);
        assertSame(ad.container.containerLayout, host.headlineContainer.adView);
        // The interscroller has no answer, so its slot stays empty and its container stays null.
        assertEquals(0, host.interscrollerSlot.getChildCount());
        assertNull(host.interscrollerContainer);
        // One request per placement, and the first one recorded contains a consent key.
        assertEquals(2, server.requests.size());
        assertTrue(server.requests.get(0).contains("\"consent\""));
    }
}
