/*
 * Base for interstitial factories that holds the configurations and the order of nicknames to try.
 * Subclasses turn a nickname into an ad and reject unsupported SDK types through
 * throwNotSupported.
 */
package com.garlano.coreprovider.ads.interstitials.factory

import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.InterstitialBase

abstract class InterstitialFactory(
    val configurations: List<InterstitialAdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {
    init {
        // Looks up each default network among the configurations; the result is not used.
        defaultNetworksOrder.forEach { definedNetwork ->
            configurations.any { it.nickname == definedNetwork }
        }
    }

    /**
     * Starts as the default order without any check; only later assignments pass through
     * validation.
     */
    var currentNetworksOrder = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    private fun validateNetworksOrder(networksOrder: List<String>): List<String> {
        if (networksOrder.isEmpty()) return defaultNetworksOrder
        // Unconfigured nicknames are dropped, so [a, x] with only a configured gives [a], while
        // [x] leaves nothing and falls back to the default order.
        return networksOrder.mapNotNull { nick ->
            nick.takeIf { configurations.any { conf -> conf.nickname == nick } }
        }.takeIf { it.isNotEmpty() } ?: defaultNetworksOrder
    }

    @Throws(IllegalArgumentException::class)
    abstract fun createInterstitial(nickname: String): InterstitialBase

    fun throwNotSupported(configuration: InterstitialAdsConfiguration): Nothing {
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")
    }
}
