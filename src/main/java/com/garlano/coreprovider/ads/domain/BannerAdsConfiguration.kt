/*
 * Immutable settings for one banner ad placement; customSize defaults to null when no fixed size
 * is given.
 */
package com.garlano.coreprovider.ads.domain

data class BannerAdsConfiguration(
    val nickname: String,
    val adSdk: AdSdkNetwork,
    val adUnitId: String,
    val customSize: CustomSize? = null,
    val amazonSlotGroupId: String?,
) {
    data class CustomSize(val width: Int, val height: Int)
}
