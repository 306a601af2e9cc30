/*
 * Abstract AdUnit base for video ads that passes its three constructor arguments straight to
 * AdUnit and holds a public VideoPlayer.
 */
package com.calsavex.ads.ads.supers;

import com.calsavex.ads.ads.AdUnit;
import com.calsavex.ads.ads.components.VideoPlayer;

import org.json.JSONObject;

public abstract class VideoAd extends AdUnit {
    public VideoPlayer player;

    public VideoAd(String unitReportId, JSONObject creativeInfoJson, JSONObject trafficInfo) {
        super(unitReportId, creativeInfoJson, trafficInfo );
    }
}
