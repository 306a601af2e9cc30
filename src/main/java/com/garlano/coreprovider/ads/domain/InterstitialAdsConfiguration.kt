/*
 * Immutable settings for one interstitial ad placement, with an optional Amazon slot id.
 */
package com.garlano.coreprovider.ads.domain

data class InterstitialAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String,
    val amazonSlotId: String?,
)
