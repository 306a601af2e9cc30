// Stand-in for the Chartboost SDK (com.chartboost:chartboost-sdk, not served here): only the members this project calls.
package com.chartboost.sdk;

public final class Chartboost {
    private Chartboost() {
    }

    public static String getSDKVersion() {
        return "9.5.0";
    }
}
