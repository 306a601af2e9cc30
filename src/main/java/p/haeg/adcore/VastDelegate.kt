/*
 * Looks up the mediating network's config in the registry by the mediator's SDK and format, and
 * caches it. The Prebid and player configs are read from it, with default configs when none is
 * registered.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * The config that a Prebid adapter searches its ad with: the Prebid section (WebView, dialog, bid
 * lookups) and the player configs of the mediating network's format; read again after reset.
 */
internal class VastDelegate(private val adNetworkParams: AdNetworkParams) {
    private var networkConfig: AdAdapterCallback? = null

    /**
     * A failed lookup stores null, so each call retries until a config is found; reset drops a
     * found config so the next call reads the registry again.
     */
    private fun networkConfig(): AdAdapterCallback? = networkConfig ?: (AdNetworkRegistry.getInstance().getAdNetworkConfig(
        adNetworkParams.mediatorExtraData.adSdk, adNetworkParams.mediatorExtraData.adFormat) as? AdAdapterCallback).also { networkConfig = it }

    fun getConfig(): PrebidConfig = networkConfig()?.getPrebidConfig() ?: PrebidConfig()

    fun getPlayerConfig(adDataType: AdDataType, owner: PlayerConfigOwner): RefPlayerConfigBase =
        networkConfig()?.getPlayerConfig(adDataType, owner) ?: RefPlayerConfigBase()

    fun reset() {
        networkConfig = null
    }

    fun release() = reset()
}
