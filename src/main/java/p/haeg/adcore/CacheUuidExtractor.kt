/*
 * Finds a cache uuid fragment in ad markup by trying three keys in a fixed order. Configured
 * regexes are then run over that fragment, and the first match is returned.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails

object CacheUuidExtractor {

    fun extractUuid(data: String): String? {
        return extractValueAfterKey("hb_cache_id", data)
            ?: extractValueAfterKey("?uuid\\", data)
            ?: extractValueAfterKey("ucTagData.uuid", data)
    }

    // Returns up to 100 characters of data starting at the key
    fun extractValueAfterKey(key: String, data: String): String? {
        val keyIndex = data.indexOf(key)
        if (keyIndex != -1) {
            // The returned text includes the key itself and is clamped at the end of data, so a
            // key 10 characters from the end yields just those 10 characters.
            return data.substring(keyIndex, minOf(keyIndex + 100, data.length))
        }
        return null
    }

    fun matchRegexFromConfig(regexConfig: List<RefStringConfigAdNetworksDetails>?, data: String): String? {
        regexConfig?.forEach {
            // The fragment is the same for every config entry, and regexes are tried in list
            // order; the result is null if the list is null or empty, no key is found, or no regex
            // matches.
            extractUuid(data)?.let { uuid ->
                val regex = Regex(it.reg)
                val matchResult = regex.findAll(uuid).firstOrNull()
                if (matchResult != null) {
                    return matchResult.value
                }
            }
        }
        return null
    }
}
