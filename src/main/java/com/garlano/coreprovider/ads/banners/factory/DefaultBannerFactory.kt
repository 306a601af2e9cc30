/*
 * Builds a banner for a network nickname by finding that nickname's configuration and picking an
 * implementation from its SDK type.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.AdMobBanner
import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

class DefaultBannerFactory(
    configurations: List<BannerAdsConfiguration>,
    defaultNetworksOrder: List<String>,
    private val enableAppHarbr: Boolean
) : BannerFactory(configurations, defaultNetworksOrder) {

    override fun createBanner(
        nickname: String,
        listener: BannerListener
    ): BannerBase {
        // A nickname with no matching configuration throws IllegalArgumentException, so callers
        // must be ready to catch it.
        val configuration = configurations
            .find { it.nickname == nickname }
            ?: throw IllegalArgumentException("Unknown network '$nickname'")

        return when (configuration.adSdk) {
            // The factory's AppHarbr flag is passed to every AdMob banner it creates.
            AdSdkNetwork.ADMOB -> AdMobBanner(configuration, enableAppHarbr)
            // HUAWEI configurations also end in IllegalArgumentException, through
            // throwNotSupported.
            AdSdkNetwork.HUAWEI -> throwNotSupported(configuration)
        }
    }

}
