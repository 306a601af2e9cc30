/*
 * Finds the configuration with the given nickname and builds an AdMob app-open ad from it; Huawei
 * configurations and unknown nicknames throw IllegalArgumentException.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AdMobAppOpenAd
import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

class DefaultAppOpenAdsFactory(
    configurations: List<SimpleAdsConfiguration>,
    defaultNetworksOrder: List<String>
) : AppOpenAdsFactory(configurations, defaultNetworksOrder) {

    override fun create(nickname: String): AppOpenAdBase {
        // The first configuration with the nickname wins, so any later one with the same nickname
        // is never used.
        val configuration = configurations.find { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")
        // This when is an expression over AdSdkNetwork, so a new enum value stops it compiling
        // until a branch is added.
        return when (configuration.adSdk) {
            AdSdkNetwork.ADMOB -> AdMobAppOpenAd(configuration)
            AdSdkNetwork.HUAWEI -> throwNotSupported(configuration)
        }
    }
}
