/*
 * Minimal ad placement settings: a nickname, an ad network and an ad unit id.
 */
package com.garlano.coreprovider.ads.domain

data class SimpleAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String,
)
