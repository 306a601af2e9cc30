/*
 * Reads a headline placement's options once from its config entry, with a default for each missing
 * key; the values cannot change afterwards.
 */
package com.calsavex.ads;

import org.json.JSONObject;

/**
 * Settings of a headline placement: the cover texts, the mode and the progress duration in
 * seconds.
 */
public final class HeadlinePlacement extends Placement {
    public final String headline;
    public final String buttonText;
    public final boolean showAdvertiserName;
    public final boolean allowSwipeOff;
    public final boolean headlineMode;
    public final String progressDuration;

    public HeadlinePlacement(String id, JSONObject config) {
        super(id, config);
        headline = config.optString("headline", "");
        buttonText = config.optString("buttonText", "Learn More");
        // The advertiser name shows unless the config sets showAdvertiserName to false.
        showAdvertiserName = config.optBoolean("showAdvertiserName", true);
        allowSwipeOff = config.optBoolean("allowSwipeOff", false);
        headlineMode = config.optBoolean("headlineMode", false);
        // Kept as text, not as a number; with no progressDuration key it is "10".
        progressDuration = config.optString("progressDuration", "10");
    }
}
