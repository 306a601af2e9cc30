/*
 * Builds interstitial ads by nickname: the nickname picks a configuration from the inherited list,
 * and that configuration's SDK type picks the implementation, with only AdMob producing an
 * instance that carries the AppHarbr flag.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.AdMobInterstitial
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

class DefaultInterstitialFactory(
    configurations: List<InterstitialAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableAppHarbr: Boolean
) : InterstitialFactory(configurations, defaultNetworksOrder) {

    override fun createInterstitial(nickname: String): InterstitialBase =
        configurations.firstOrNull { it.nickname == nickname }?.let {
            // The first configuration with a matching nickname wins; a nickname with no
            // configuration skips this block and throws below.
            return when (it.adSdk) {
                AdSdkNetwork.ADMOB -> AdMobInterstitial(it, enableAppHarbr)
                AdSdkNetwork.HUAWEI -> throwNotSupported(it)
            }
        } ?: throw IllegalArgumentException("Unknown network '$nickname'")
}
