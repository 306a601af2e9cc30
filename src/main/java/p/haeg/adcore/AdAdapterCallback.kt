/*
 * resolvePlayerConfig defaults to getPlayerConfig, so an implementer need only supply
 * getPlayerConfig unless it wants another lookup. getPrebidConfig may return null.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/** A network config that gives its Prebid section and its player configs. */
interface AdAdapterCallback {
    fun getPrebidConfig(): PrebidConfig?

    fun getPlayerConfig(adDataType: AdDataType, owner: PlayerConfigOwner): RefPlayerConfigBase

    fun resolvePlayerConfig(adDataType: AdDataType, owner: PlayerConfigOwner): RefPlayerConfigBase =
        getPlayerConfig(adDataType, owner)
}
