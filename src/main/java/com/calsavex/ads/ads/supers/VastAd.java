/*
 * Parses the VAST markup once in parseMediaFile to fill the media URL, the click URL, the "imp"
 * entry of data and the tracking map. renderAdComponents then builds a VideoPlayer that shares
 * that same map, so the player's signalEvent sends the parsed beacons. The prepared listener turns
 * player readiness into a preload success broadcast. parseMediaFile must run before the play
 * methods, because playFromWeb parses url.
 */
package com.calsavex.ads.ads.supers;

import android.net.Uri;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.calsavex.ads.ads.components.VideoPlayer;
import com.calsavex.ads.exceptions.AdViewException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * A video ad described by VAST XML in the data's "markup": the media file, the click-through, the
 * impression and the tracking URLs.
 */
public abstract class VastAd extends VideoAd {
    public String url;
    public boolean preloadAndCacheVideo;
    public final Map<String, List<String>> trackingEvents = new HashMap<>();
    public final VideoPlayer.OnPreparedListener onVideoPlayerPreparedListener = new VideoPlayer.OnPreparedListener() {
        @Override
        public void onPrepared() {
            broadcastPreloadSuccess();
        }
    };

    public VastAd(String placementId, JSONObject data, JSONObject response) {
        super(placementId, data, response);
        // The flag defaults to true when the data lacks the key.
        preloadAndCacheVideo = data.optBoolean("preloadAndCacheVideo", true);
    }

    public abstract void setVideoFeatures();

    /**
     * False when the VAST has no media file. The VAST impression becomes the "imp" beacon unless
     * the data has one; ClickTracking URLs are sent on the "click" event.
     */
    public boolean parseMediaFile() {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(data.optString("markup")));
            String tag = null;
            String event = null;
            // XmlPullParser.next() reports CDATA sections as TEXT, so wrapped URLs are read too.
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    // The event name is kept until the next start tag. For example, <Tracking
                    // event="start">U</Tracking> adds U under "start", and every ClickTracking URL
                    // goes under "click".
                    event = tag.equals("ClickTracking") ? "click" : parser.getAttributeValue(null, "event");
                } else if (e == XmlPullParser.END_TAG) {
                    // Clearing the tag makes text after a closing tag, such as whitespace between
                    // elements, be ignored.
                    tag = null;
                } else if (e == XmlPullParser.TEXT && tag != null && !parser.getText().trim().isEmpty()) {
                    String text = parser.getText().trim();
                    // Only the first MediaFile is used, and only the first ClickThrough when no
                    // click URL is set yet.
                    if (tag.equals("MediaFile") && url == null) {
                        url = text;
                    } else if (tag.equals("ClickThrough") && clickUrl.isEmpty()) {
                        clickUrl = text;
                    } else if (tag.equals("Impression") && !data.has("imp")) {
                        data.put("imp", text);
                    } else if ((tag.equals("Tracking") || tag.equals("ClickTracking")) && event != null) {
                        if (!trackingEvents.containsKey(event)) {
                            trackingEvents.put(event, new ArrayList<String>());
                        }
                        // URLs pile up in document order, and duplicates are kept, so a repeated
                        // URL is sent twice.
                        trackingEvents.get(event).add(text);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("VastAd", "Cannot parse VAST: " + e);
            // Any parse failure rejects the ad even if a media URL was already read.
            return false;
        }
        return url != null;
    }

    /**
     * Builds the player with the ad's features; preload prepares it afterwards.
     */
    public void renderAdComponents() {
        player = new VideoPlayer();
        player.adUnit = this;
        // The player holds this map itself, not a copy, so it sends exactly the URLs parsed above.
        player.trackingEvents = trackingEvents;
        // Features must be set before render, which reads them.
        setVideoFeatures();
        player.render(context.get());
    }

    public void callMetricAdLoad() {
        String imp = data.optString("imp");
        // The suffix is appended as is: an imp ending in "?id=7" becomes "?id=7&metric=adLoad".
        callBeacon((imp.isEmpty() ? generateImpBeacon() : imp) + "&metric=adLoad");
    }

    /**
     * Plays what preload prepared, the cached file or the stream.
     */
    public void playFromFile() {
        // Relies on preload having called prepareVideo, which set player.uri. Passing that same
        // URI avoids a re-prepare.
        player.start(player.uri, 0.0);
    }

    public void playFromWeb() {
        // start re-prepares when this URI differs from the prepared one.
        player.start(Uri.parse(url), 0.0);
    }

    public View getView() throws AdViewException {
        if (player == null || player.playerView == null) {
            // Thrown before renderAdComponents has run.
            throw new AdViewException();
        }
        return player.playerView;
    }
}
