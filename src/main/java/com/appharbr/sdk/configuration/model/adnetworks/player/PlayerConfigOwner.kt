/*
 * Two fixed owners, each with a lower-case key.
 */
package com.appharbr.sdk.configuration.model.adnetworks.player

/** Whose video player a player config describes; configName is its key in the config's "player" object. */
enum class PlayerConfigOwner(val configName: String) {
    AD("ad"),
    PREBID("prebid"),
}
