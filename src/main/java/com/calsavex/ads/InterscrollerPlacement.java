/*
 * Reads the three interscroller switches from the config entry; each one is true unless the entry
 * sets it to false.
 */
package com.calsavex.ads;

import org.json.JSONObject;

/**
 * Settings of an interscroller placement: k reveal on scroll, l show the header, m show the
 * tap-to-learn-more overlay on videos.
 */
public final class InterscrollerPlacement extends Placement {
    public static final int DEFAULT_HEADER_BACKGROUND_COLOR = 0xCC333333;

    public final boolean k;
    public final boolean l;
    public final boolean m;

    public InterscrollerPlacement(String id, JSONObject config) {
        super(id, config);
        // A missing key leaves the switch at true, through optBoolean's fallback.
        k = config.optBoolean("reveal", true);
        l = config.optBoolean("showHeader", true);
        m = config.optBoolean("tapToLearnMore", true);
    }
}
