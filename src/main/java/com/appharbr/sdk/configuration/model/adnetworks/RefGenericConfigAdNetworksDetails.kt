/*
 * getActualMd builds a lower-case key from network and format, such as "custom_interstitial" for
 * CUSTOM and INTERSTITIAL. It falls back to md when smd is null or lacks that key. A null network
 * gives a key starting with "null_".
 */
package com.appharbr.sdk.configuration.model.adnetworks

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * A reflection search of the remote config (Gson model): how deep to look for an object ("md"),
 * and the depths for a JSON or a VAST payload; "smd" gives a depth of its own to an ad that one
 * network serves in one format (key "<network>_<format>", lower case).
 */
open class RefGenericConfigAdNetworksDetails(
    var md: Int = 5,
    var jsonMD: Int = 5,
    var vastMD: Int = 5,
    var smd: Map<String, Int>? = null,
) {
    fun getActualMd(adSdk: AdSdk?, adFormat: AdFormat): Int = getActualMd(adSdk?.lowerCaseName, adFormat)

    fun getActualMd(adSdkName: String?, adFormat: AdFormat): Int =
        smd?.get("${adSdkName?.lowercase()}_${adFormat.name.lowercase()}") ?: md
}
