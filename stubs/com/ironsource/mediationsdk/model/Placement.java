// Stand-in of ironSource's reward placement (the ironSource SDK is not served).
package com.ironsource.mediationsdk.model;

public class Placement {
    private final String placementName;
    private final int rewardAmount;

    public Placement(String placementName, int rewardAmount) {
        this.placementName = placementName;
        this.rewardAmount = rewardAmount;
    }

    public String getPlacementName() {
        return placementName;
    }

    public int getRewardAmount() {
        return rewardAmount;
    }
}
