// Stand-in of the Pangle SDK's reward (the Pangle SDK is not served).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
    private final int amount;
    private final String name;

    public PAGRewardItem(int amount, String name) {
        this.amount = amount;
        this.name = name;
    }

    public int getRewardAmount() { return amount; }

    public String getRewardName() { return name; }
}
