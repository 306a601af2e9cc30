/*
 * Searches an object graph by reflection for a JSON object that holds every requested key. It also
 * keeps a concurrent map that can be cleared.
 */
package p.haeg.adcore

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** Lookups found in ads by reflection, cached by path; dropped when a new config arrives. */
internal object FacebookJsonBuilder {
    private val cache = ConcurrentHashMap<String, Any>()

    fun clear() = cache.clear()

    /**
     * The first JSON object (or JSON text) in [root] or below it, at most [md] steps deep, that holds
     * every one of [keys]; [me] names the class whose instances are read as JSON too.
     */
    @JvmStatic
    fun extractJson(id: ReflectionId, root: Any?, me: String?, keys: Array<String>, md: Int): JSONObject? {
        root ?: return null
        var json: JSONObject? = null
        // Each visited value overwrites json, and the search stops at the first value for which
        // the lambda returns true, so after a full search with no match json is null.
        ReflectionUtils.search(root, md) { value ->
            json = when {
                value is JSONObject -> value
                // Strings that start with "{" are parsed; a parse failure counts as no match
                // instead of throwing.
                value is String && value.startsWith("{") -> runCatching { JSONObject(value) }.getOrNull()
                me != null && value.javaClass.name == me -> JsonUtils2.toJsonObject(value)
                else -> null
            }?.takeIf { found -> keys.all { found.has(it) } }
            json != null
        }
        return json
    }
}
