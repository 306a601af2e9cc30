/*
 * setup must run after the fields are filled and before getPlayerConfig, because until then a type
 * left out of the config reads as null instead of base. UNKNOWN always gets base, and when base is
 * absent too, every lookup gives null.
 */
package com.appharbr.sdk.configuration.model.adnetworks.player

import p.haeg.adcore.AdDataType

/**
 * One owner's player configs (Gson model): "base", and the ones of a payload type ("json",
 * "mraid", "vast"); setup() lets a type without its own config use the base one.
 */
class RefPlayerConfigAdNetworksDetails(
    var base: RefPlayerConfigBase? = null,
    var json: RefPlayerConfigBase? = null,
    var mraid: RefPlayerConfigBase? = null,
    var vast: RefPlayerConfigBase? = null,
) {
    fun setup() {
        if (json == null) json = base
        if (mraid == null) mraid = base
        if (vast == null) vast = base
    }

    fun getPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase? = when (adDataType) {
        AdDataType.JSON -> json
        AdDataType.MRAID -> mraid
        AdDataType.VAST -> vast
        AdDataType.UNKNOWN -> base
    }
}
