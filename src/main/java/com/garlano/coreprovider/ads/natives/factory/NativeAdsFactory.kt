package com.garlano.coreprovider.ads.natives.factory

import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.natives.NativeAdRequest

abstract class NativeAdsFactory(
    val configurations: List<SimpleAdsConfiguration>,
    val defaultNetworksOrder: List<String>,
) {

    /**
     * Starts as the defaults without validation; later assignments pass through
     * validateNetworksOrder.
     */
    var currentNetworksOrder: List<String> = defaultNetworksOrder
        set(value) {
            field = validateNetworksOrder(value)
        }

    init {
        // Looks up each default network among the configurations; the result is not used
        defaultNetworksOrder.forEach { name ->
            configurations.any { it.nickname == name }
        }
    }

    // Keeps only the networks that have a configuration, falling back to the defaults when none remain
    private fun validateNetworksOrder(networksOrder: List<String>): List<String> {
        // An empty order falls back to the defaults, which are themselves never filtered.
        if (networksOrder.isEmpty()) {
            return defaultNetworksOrder
        }
        // Keeps the given order and any duplicates. Example: ["a","x","b"] with only a and b
        // configured gives ["a","b"].
        val validOrder = networksOrder.filter { name ->
            configurations.any { it.nickname == name }
        }
        return if (validOrder.isEmpty()) defaultNetworksOrder else validOrder
    }

    // ====================
    // region factory
    // ====================

    @Throws(IllegalArgumentException::class)
    abstract fun createNative(nickname: String): NativeAdRequest

    /**
     * Returns Nothing, so it can stand as a branch of an exhaustive when.
     */
    fun throwNotSupported(configuration: SimpleAdsConfiguration): Nothing =
        throw IllegalArgumentException("Network '${configuration.nickname}' with type=${configuration.adSdk} isn't supported by this factory")

    // endregion
}
