/*
 * Holds the ad network configurations and the order in which banner networks are tried, and leaves
 * building each banner to a subclass. The order starts as the default list. Any list assigned
 * later goes through validation, which keeps only names that have a configuration and falls back
 * to the defaults when nothing is left. Subclasses call throwNotSupported for configured networks
 * they cannot build.
 */
package com.garlano.coreprovider.ads.banners.factory

import com.garlano.coreprovider.ads.banners.BannerBase
import com.garlano.coreprovider.ads.banners.BannerListener
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration

abstract class BannerFactory(
    val configurations: List<BannerAdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {

    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    init {
        // Looks up each default network among the configurations; the result is not used
        defaultNetworksOrder.forEach { defaultNetwork ->
            configurations.any { it.nickname == defaultNetwork }
        }
    }

    /**
     * Instance a new subclass of [BannerBase] with the received configuration
     */
    @Throws(IllegalArgumentException::class)
    abstract fun createBanner(
        nickname: String,
        listener: BannerListener
    ) : BannerBase

    fun throwNotSupported(configuration: BannerAdsConfiguration): Nothing {
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")
    }

    private fun validateNetworksOrder(networksOrder: List<String>) : List<String> {
        return if (networksOrder.isEmpty()) {
            defaultNetworksOrder
        } else {
            // Unknown names are dropped but order is kept: with configurations for A and B and
            // defaults [A], assigning [C, B] stores [B], while assigning [C] stores [A].
            networksOrder
                .filter { receivedNetwork ->
                    configurations.any { it.nickname == receivedNetwork }
                }
                .takeIf(List<String>::isNotEmpty) ?: defaultNetworksOrder
        }
    }
}
