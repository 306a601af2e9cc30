/*
 * Builds native ad requests by nickname from the configurations held by NativeAdsFactory. Only
 * AdMob configurations produce a request, which also gets the AppHarbr flag; Huawei configurations
 * and unknown nicknames throw IllegalArgumentException.
 */
package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.admob.AdMobNativeAdRequest

/**
 * A basic [NativeAdsFactory] implementation relying on [AdMobNativeAdRequest].
 */
class DefaultNativeAdsFactory(
    configurations: List<SimpleAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableAppHarbr: Boolean
) : NativeAdsFactory(configurations, defaultNetworksOrder) {

    override fun createNative(nickname: String): NativeAdRequest {
        // find returns the first match, so with duplicate nicknames the earlier configuration
        // wins.
        val configuration = configurations.find { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")
        return when (configuration.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobNativeAdRequest(configuration, enableAppHarbr)
            AdSdkNetwork.HUAWEI -> throwNotSupported(configuration)
        }
    }

}
