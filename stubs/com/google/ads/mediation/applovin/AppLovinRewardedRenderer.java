// Stand-in for AdMob's AppLovin rewarded renderer (com.google.ads.mediation:applovin, not served here): the type its ads by zone are found under.
package com.google.ads.mediation.applovin;

public class AppLovinRewardedRenderer {
}
