// Stand-in of ironSource's impression data (the ironSource SDK is not served): read from the impression's JSON.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final JSONObject json;

    public ImpressionData(JSONObject json) {
        this.json = json;
    }

    public String getAdNetwork() {
        return json.optString("adNetwork", null);
    }
}
