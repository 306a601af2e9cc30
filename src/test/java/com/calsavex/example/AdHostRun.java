/*
 * Helpers shared by the ad tests and the example run. They build the JSON answers the server
 * returns per placement, start AdHostActivity pointed at that server, and pump Robolectric's main
 * looper until a condition holds. unit walks from the Controller's placement map through the ad
 * request and provider to the loaded object, and returns null at any missing step. finishPage
 * builds on await and unit to reach an HTML ad's WebView. Tests call start after priming the
 * answers, because the activity sends its requests during start.
 */
package com.calsavex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.calsavex.ads.Controller;
import com.calsavex.ads.Placement;
import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.supers.HtmlAd;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import adserver.AdServerStandIn;

/**
 * Runs the example host against the ad server stand-in under Robolectric: the server's answers,
 * the wait for the SDK's threads, and the page callbacks that Robolectric's WebView does not make.
 */
public final class AdHostRun {
    /**
     * Click target of every answer built here, which the tests compare with the data URI of the
     * started activity.
     */
    public static final String LANDING = "https://advertiser.example/landing";

    public static String html(String markup, String imp) throws JSONException {
        // An HTML ad of 320 by 180 whose imp URL is where the server later records impression
        // beacons. Tests add further integer fields with withData.
        return new JSONObject().put("ad", new JSONObject().put("type", "html").put("markup", markup)
                .put("imp", imp).put("clickUrl", LANDING).put("advertiserName", "Radio Shop")
                .put("w", 320).put("h", 180)).toString();
    }

    public static String vast(AdServerStandIn server, String ad) throws JSONException {
        return vast(server, ad, new JSONObject());
    }

    /**
     * A VAST answer whose media file the server holds; extra holds more fields of the ad data.
     */
    public static String vast(AdServerStandIn server, String ad, JSONObject extra) throws JSONException {
        // Every tracking URL points back to the server's /track path with the event and ad id in
        // the query, so a test can wait for, for example, /track?complete&ad=v2 among the beacons.
        String track = server.url() + "/track?";
        String xml = "<VAST version=\"3.0\"><Ad id=\"" + ad + "\"><InLine>"
                + "<Impression><![CDATA[" + track + "imp&ad=" + ad + "]]></Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"complete\"><![CDATA[" + track + "complete&ad=" + ad + "]]></Tracking>"
                + "</TrackingEvents><VideoClicks><ClickThrough>" + LANDING + "</ClickThrough>"
                + "<ClickTracking><![CDATA[" + track + "click&ad=" + ad + "]]></ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile type=\"video/mp4\">" + server.url() + "/media/" + ad + ".mp4</MediaFile>"
                + "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
        // Registers an 8-byte file under the name the MediaFile URL asks for, so the SDK can
        // download it. The headline video test checks that the cached copy is 8 bytes long.
        server.files.put(ad + ".mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // put changes extra in place and returns it, so extra fields such as maxAcceleration end
        // up beside type and markup in the ad object.
        return new JSONObject().put("ad", extra.put("type", "vast").put("markup", xml)).toString();
    }

    /**
     * Starts the host activity; Robolectric's media player plays any source as a 3 s video.
     */
    public static AdHostActivity start(AdServerStandIn server) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdHostActivity.class)
                .putExtra("adServer", server.url());
        // setup drives the activity through create, start and resume, so onCreate and its
        // requestAd calls have run when this returns.
        return Robolectric.buildActivity(AdHostActivity.class, intent).setup().get();
    }

    /**
     * Lets the main looper run, in 100 ms steps of its clock, until the condition holds (10 s at most).
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 100 ms give the 10 s of looper time. The 20 ms real sleep each round gives
        // the SDK's and the server's own threads time to deliver results to the looper.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Boolean.TRUE.equals counts a null result as false rather than failing on unboxing.
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static int dp(int dp) {
        // Used by the interscroller test for the 28 dp part of its expected ad size.
        return AdUnit.getPxToDp(dp);
    }

    public static AdUnit unit(String placementId) {
        Placement placement = Controller.getInstance().placements.get(placementId);
        // The null checks let await poll this before the request or the provider exists.
        return placement == null || placement.adRequest == null || placement.adRequest.adProvider == null
                ? null : placement.adRequest.adProvider.d;
    }

    /**
     * Waits for the HTML ad's WebView and then calls its client's page callbacks.
     */
    public static HtmlAd finishPage(final String placementId) throws Exception {
        // The callbacks below need the WebView, so this waits until the unit is an HtmlAd with its
        // webView set.
        await(() -> unit(placementId) instanceof HtmlAd && ((HtmlAd) unit(placementId)).webView != null);
        HtmlAd ad = (HtmlAd) unit(placementId);
        WebViewClient client = shadowOf(ad.webView).getWebViewClient();
        // Both callbacks get the base URL that the headline test finds in
        // getLastLoadDataWithBaseURL.
        client.onPageStarted(ad.webView, "https://appsrv.display.io/srv", null);
        client.onPageFinished(ad.webView, "https://appsrv.display.io/srv");
        return ad;
    }
}
