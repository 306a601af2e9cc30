// Stand-in for AdMob's AppLovin mediation adapter (com.google.ads.mediation:applovin, not served here): the type its ad listeners are found under.
package com.applovin.mediation;

/**
 * Empty in this stub, while AdMob's real AppLovin adapter loads and shows AppLovin ads.
 */
public class ApplovinAdapter {
}
