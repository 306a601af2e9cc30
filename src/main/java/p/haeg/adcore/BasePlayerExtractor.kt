/*
 * Resolves the player config once, when the extractor is built. A network config that is not a
 * PlayerConfigHolder, or that has no matching player config, yields a default RefPlayerConfigBase,
 * so config is never null.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * Base of the player extractors: the player config of the ad's network and format (the "player"
 * section of that network's config), read when the extractor is made.
 */
abstract class BasePlayerExtractor(playerParams: PlayerParams) {
    val config: RefPlayerConfigBase =
        (AdNetworkRegistry.getInstance().getAdNetworkConfig(playerParams.adSdk, playerParams.adFormat) as? PlayerConfigHolder)
            ?.getPlayerConfig(playerParams.adDataType, playerParams.playerConfigOwner) ?: RefPlayerConfigBase()

    fun getPlayerConfig(): RefPlayerConfigBase = config

    /**
     * Passes straight through, so subclasses can check whether an SDK class is present.
     */
    fun isClassAvailable(className: String): Boolean = ClassUtils.isClassAvailable(className)
}
