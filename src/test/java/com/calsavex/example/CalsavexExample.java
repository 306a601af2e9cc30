/*
 * Runs the example once from start to finish. It sets a headline HTML answer and an interscroller
 * VAST answer, starts the host and fires the HTML page callbacks. It then waits until both slots
 * hold a view and both units report an impression, and prints the slot contents and the beacons
 * the server recorded.
 */
package com.calsavex.example;

import static com.calsavex.example.AdHostRun.await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServerStandIn;

/**
 * The example's run (see README): the host gets a headline HTML ad and an interscroller VAST
 * video from the ad server stand-in, and prints what it shows and which beacons were sent.
 */
@RunWith(RobolectricTestRunner.class)
public class CalsavexExample {
    @Test
    public void run() throws Exception {
        AdServerStandIn server = new AdServerStandIn();
        server.answers.put(AdHostActivity.HEADLINE, AdHostRun.html(
                "<html><body><h1>Radio Shop</h1></body></html>", server.url() + "/track?imp&ad=h1"));
        server.answers.put(AdHostActivity.INTERSCROLLER, AdHostRun.vast(server, "v1"));
        final AdHostActivity host = AdHostRun.start(server);
        // The fallback test shows that an HTML ad without page callbacks never loads, so they are
        // fired before waiting on the slots.
        AdHostRun.finishPage(AdHostActivity.HEADLINE);
        await(() -> host.headlineSlot.getChildCount() > 0 && host.interscrollerSlot.getChildCount() > 0);
        await(() -> AdHostRun.unit(AdHostActivity.HEADLINE).impressed && AdHostRun.unit(AdHostActivity.INTERSCROLLER).impressed);
        System.out.println("headline slot shows " + host.headlineSlot.getChildAt(0));
        System.out.println("interscroller slot shows " + host.interscrollerSlot.getChildAt(0));
        System.out.println("beacons received by the ad server: " + server.beacons);
        // A timeout in await throws before this line, and the server is then left running.
        server.stop();
    }
}
