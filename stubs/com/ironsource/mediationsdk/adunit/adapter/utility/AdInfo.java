// Stand-in of ironSource LevelPlay's ad info (the ironSource SDK is not served): the network that served the ad.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
    private final String adNetwork;

    public AdInfo(String adNetwork) {
        this.adNetwork = adNetwork;
    }

    public String getAdNetwork() {
        return adNetwork;
    }

    @Override
    public String toString() {
        return "adNetwork: " + adNetwork;
    }
}
