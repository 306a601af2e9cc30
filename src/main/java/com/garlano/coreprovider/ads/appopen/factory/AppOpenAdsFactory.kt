/*
 * Holds the known network configurations and a current order of network nicknames; each subclass
 * turns one nickname into an app-open ad.
 */
package com.garlano.coreprovider.ads.appopen.factory

import com.garlano.coreprovider.ads.appopen.AppOpenAdBase
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration

abstract class AppOpenAdsFactory(
    val configurations: List<SimpleAdsConfiguration>,
    val defaultNetworksOrder: List<String>
) {

    /**
     * Starts as the default order and changes only through setCurrentNetworksOrder.
     */
    private var networksOrder: List<String> = defaultNetworksOrder

    fun getCurrentNetworksOrder(): List<String> = networksOrder

    /**
     * Unknown nicknames are dropped; an empty result falls back to the default order.
     */
    fun setCurrentNetworksOrder(order: List<String>) {
        // Example: with configurations named a and b, the order [c, b, a] becomes [b, a], while
        // [c] filters to empty and falls back to the default order.
        networksOrder = order
            .filter { nick -> configurations.any { it.nickname == nick } }
            .takeIf { it.isNotEmpty() } ?: defaultNetworksOrder
    }

    @Throws(IllegalArgumentException::class)
    abstract fun create(nickname: String): AppOpenAdBase

    /**
     * Its return type is Nothing, so a when branch can call it where a value is expected.
     */
    fun throwNotSupported(configuration: SimpleAdsConfiguration): Nothing {
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")
    }
}
