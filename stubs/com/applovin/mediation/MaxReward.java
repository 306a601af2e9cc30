// Stand-in of AppLovin MAX's reward (the AppLovin SDK is not served).
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
