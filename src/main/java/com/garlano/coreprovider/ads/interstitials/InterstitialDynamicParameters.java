/*
 * Tunable interstitial rules: clicks needed, delays in milliseconds before the first and between
 * interstitials, how clicks and time combine, and a waterfall test timeout.
 */
package com.garlano.coreprovider.ads.interstitials;

public interface InterstitialDynamicParameters {
    int getClicksNeededForZappingInterstitial();

    long getTimeToFirstInterstitialMillis();

    long getVariableTimeBetweenInterstitialsMillis();

    InterstitialsCombinationRule getClicksAndTimeCombination();

    long getFixedTimeBetweenInterstitialsMillis();

    long testWaterfallTimeoutMillis();
}
