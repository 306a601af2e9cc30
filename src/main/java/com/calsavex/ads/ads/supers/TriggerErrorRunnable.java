/*
 * Holds an ad and a message so the MRAID error event can run later as a Runnable, with the message
 * as a one-element JSON array argument.
 */
package com.calsavex.ads.ads.supers;

import org.json.JSONArray;

/**
 * Sends the MRAID "error" event with its message to the ad.
 */
final class TriggerErrorRunnable implements Runnable {
    final HtmlAd ad;
    final String message;

    TriggerErrorRunnable(HtmlAd ad, String message) {
        this.ad = ad;
        this.message = message;
    }

    @Override
    public void run() {
        ad.triggerEvent("error", new JSONArray().put(message));
    }
}
