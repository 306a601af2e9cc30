/*
 * Picks the ad unit class from the server answer and the placement's kind, and keeps the built
 * unit in d. The constructor throws JSONException when the answer has no "ad" object.
 */
package com.calsavex.ads;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.Headline;
import com.calsavex.ads.ads.Interscroller;
import com.calsavex.ads.ads.MediumRectangle;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the ad unit of a server answer {"ad": {"type": "html"|"vast"|"mediumrectangle", ...}};
 * the placement's kind picks the headline or interscroller unit.
 */
public final class AdProvider {
    public final AdUnit d;

    AdProvider(Placement placement, JSONObject response) throws JSONException, DioSdkInternalException {
        JSONObject data = response.getJSONObject("ad");
        // A missing type counts as "html", and any type other than vast or mediumrectangle is
        // built as a non-video unit.
        String type = data.optString("type", "html");
        boolean video = type.equals("vast");
        // Checked before the placement's kind, so a medium rectangle wins even on an interscroller
        // placement. By contrast, "vast" on an interscroller builds InterscrollerVideoAd.
        if (type.equals("mediumrectangle")) {
            d = new MediumRectangle(placement.id, data, response);
        } else if (placement instanceof InterscrollerPlacement) {
            d = video ? new Interscroller.InterscrollerVideoAd(placement.id, data, response)
                    : new Interscroller.InterscrollerDisplayAd(placement.id, data, response);
        } else {
            d = video ? new Headline.HeadlineVideo(placement.id, data, response)
                    : new Headline.HeadlineHtml(placement.id, data, response);
        }
    }
}
