/*
 * Parses the "player" section under adKey into per-owner player configs and answers lookups by ad
 * data type and owner. A null JSON, a missing adKey or a missing player section leaves the map
 * empty, so every lookup returns a default RefPlayerConfigBase.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.google.gson.Gson
import org.json.JSONObject

open class PlayerConfigHolder(
    json: JSONObject?,
    val adKey: String
) {
    /**
     * Keys are owner config names, or "none" for a section that holds only "base".
     */
    private var playerConfigs: MutableMap<String, RefPlayerConfigAdNetworksDetails> = mutableMapOf()

    init {
        json?.let { topLevel ->
            topLevel.optJSONObject(adKey)?.let { adJson ->
                adJson.optJSONObject("player")?.let { playerJsonObj ->
                    try {
                        val keysSafe = playerJsonObj.keys().asSequence().toList()
                        // A section with only "base" is parsed as one config stored under "none";
                        // otherwise each child key is parsed as its own owner's config. If parsing
                        // fails, the error is logged and entries added before the failure are
                        // kept.
                        if (keysSafe.size == 1 && keysSafe.contains("base")) {
                            playerConfigs["none"] = parsePlayerConfig(playerJsonObj)
                        } else {
                            playerJsonObj.keys().forEach { jsonKey ->
                                playerConfigs[jsonKey] = parsePlayerConfig(playerJsonObj.optJSONObject(jsonKey))
                            }
                        }
                    } catch (e: Exception) {
                        Logger2.logException(e)
                    }
                }
            }
        }
    }

    fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner : PlayerConfigOwner,
    ): RefPlayerConfigBase {
        // Falls back to the first stored config in insertion order when the owner has no entry, so
        // a base-only section serves every owner from "none". A null result from the chosen entry
        // yields a default config.
        return if (playerConfigs.containsKey(playerConfigOwner.configName)) {
            playerConfigs[playerConfigOwner.configName]?.getPlayerConfig(adDataType)
        } else {
            playerConfigs.values.firstOrNull()?.getPlayerConfig(adDataType)
        } ?: RefPlayerConfigBase()
    }

    fun getAdPlayerConfig(adDataType: AdDataType): RefPlayerConfigBase {
        return getPlayerConfig(adDataType, PlayerConfigOwner.AD)
    }

    @Throws(IllegalAccessException::class)
    fun parsePlayerConfig(json: JSONObject?): RefPlayerConfigAdNetworksDetails {
        val playerConfig = Gson()
            .fromJson(json?.toString(), RefPlayerConfigAdNetworksDetails::class.java)
        // setup runs on each freshly parsed config before it is stored.
        playerConfig?.setup()
        return playerConfig
    }
}
