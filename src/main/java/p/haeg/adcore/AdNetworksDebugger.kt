/*
 * Builds and logs a fixed-width text table of the integrated ad network adapters, but only when
 * debug testing is requested and the production configuration is off. Each row takes a network's
 * label and adapter version from integratedAdapters. It adds the supported range that
 * findCompatibleVersion picks from adapterCompatibleInfo for the parsed core version, then a
 * status read from adapterMismatchInfoMap. appendCentered writes every cell and closes it with a
 * bar, using appendSpaces for the padding. getTestBlockingStatus fills one header field.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdapterMismatchInfo
import com.appharbr.sdk.configuration.model.SdkVersionSupport
import com.appharbr.sdk.engine.AdSdk

import java.util.TreeMap

fun printDebugTable(
    integratedAdapters: TreeMap<AdSdk, String>,
    adapterCompatibleInfo: Map<AdSdk, TreeMap<Int, SdkVersionSupport>>,
    adapterMismatchInfoMap: Map<AdSdk, AdapterMismatchInfo>,
    debugTest: Boolean
) {

    // Either condition alone stops the table, so nothing is built or logged unless debug testing
    // is on and the configuration is not production.
    if (!debugTest || SdkVersionRegistry.isProductionConfig) return

    // Parsed once and reused for every row; findCompatibleVersion compares it numerically against
    // the Int keys of each network's TreeMap.
    val coreSdkV = ClassUtils.parseVersionCode("2.14.0")

    val debugTestBuilder: StringBuilder = StringBuilder()

    debugTestBuilder.append(
        StringBuilder(" \n                  \n                     +--------------------------------------------------------------------+\n                     |##########             AD NETWORKS DEBUGGER               ##########|\n                     |##########                    APPHARBR                    ##########|\n                     |##########               SDK Version - 2.14.0             ##########|\n                     |##########       SDK Is Blocking All Test - ${getTestBlockingStatus()}         ##########|\n                     |########## API KEY - ${SdkSettings.apiKey} ##########|\n                     +--------------------------------------------------------------------+\n     +--------------------------------------------------------------------------------------------------------+\n     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n     ----------------------------------------------------------------------------------------------------------")
    )


    // Rows come out in the TreeMap's sorted AdSdk key order.
    for (entry in integratedAdapters.entries) {

        debugTestBuilder.append("\n     |")

        appendCentered(
            when (entry.key) {
                AdSdk.VUNGLE -> "LiftoffMonetize(${entry.key.displayName.uppercase()})"
                AdSdk.FYBER -> "DTExchange (Fyber)"
                else -> entry.key.displayName.uppercase()
            }, 25, debugTestBuilder
        )

        appendCentered(entry.value, 21, debugTestBuilder)

        // A null result, when the network has no entry or an empty map, leaves the row with only
        // its name and version cells.
        val sdkVersionSupport = findCompatibleVersion(adapterCompatibleInfo, entry.key, coreSdkV)

        if (sdkVersionSupport != null) {

            appendCentered(
                "${sdkVersionSupport.minVersion} - ${sdkVersionSupport.maxVersion}",
                32,
                debugTestBuilder
            )

            // Only the presence of the key matters here; the AdapterMismatchInfo value itself is
            // not read.
            if (adapterMismatchInfoMap.containsKey(entry.key)) {
                appendCentered(
                    "VERSION_MISMATCH".lowercase(),
                    23,
                    debugTestBuilder
                )
            } else {
                appendCentered(
                    "COMPLETE".lowercase(),
                    23,
                    debugTestBuilder
                )
            }
        }
    }

    debugTestBuilder.append("\n     +--------------------------------------------------------------------------------------------------------+\n  ")
    Logger2.log(debugTestBuilder.toString(), true)
}

// Exact match first; otherwise the last entry not above currentVersion, else the first entry
fun findCompatibleVersion(
    supportedVersions: Map<AdSdk, TreeMap<Int, SdkVersionSupport>>,
    adSdk: AdSdk,
    currentVersion: Int
): SdkVersionSupport? {

    if (!supportedVersions.containsKey(adSdk))
        return null

    var newestGoodVersionIfTooNew: SdkVersionSupport? = null
    var versionSdkSupport: SdkVersionSupport? = null

    if (supportedVersions[adSdk]?.containsKey(currentVersion) == true) {
        return supportedVersions[adSdk]?.get(currentVersion)
    }

    newestGoodVersionIfTooNew = supportedVersions[adSdk]?.firstEntry()?.value

    // For keys 100, 200, 300 and currentVersion 250, the loop keeps 200 and stops at 300. For 50
    // it stops at once and leaves versionSdkSupport null, so the first entry (100) is returned.
    for (entry in supportedVersions[adSdk]?.entries.orEmpty()) {
        if (entry.key > currentVersion) {
            break
        }
        versionSdkSupport = entry.value
    }
    return versionSdkSupport ?: newestGoodVersionIfTooNew
}

/**
 * A cell normally takes totalWidth + 1 characters including the bar: padding spaces, the text,
 * padding more spaces, one more when the gap is odd, then the bar. For "complete" (8 characters)
 * in width 23, padding is 7, giving 7 + 8 + 7 + 1 + 1 = 24. When padding comes out zero or
 * negative, the cell grows past that width.
 */
fun appendCentered(text: String, totalWidth: Int, builder: StringBuilder) {
    val padding = (totalWidth - text.length) / 2

    appendSpaces(builder, padding - 1)
    builder.append(text)

    appendSpaces(builder, padding - 2)
    builder.append(" ")

    if ((totalWidth - text.length) % 2 != 0) {
        builder.append(" ")
    }

    builder.append("|")
}

// Appends numberOfSpaces + 1 spaces; nothing for a negative count
fun appendSpaces(builder: StringBuilder, numberOfSpaces: Int) {
    for (i in 0..numberOfSpaces) {
        builder.append(" ")
    }
}

fun getTestBlockingStatus(): String {
    val isTestBlockAll = SdkState.isBlockAll()
    // The trailing space on true makes it five characters like false, so the header border stays
    // the same width.
    return if (isTestBlockAll) "$isTestBlockAll " else "$isTestBlockAll"
}
