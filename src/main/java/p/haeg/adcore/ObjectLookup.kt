package p.haeg.adcore

import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap

/** Lookups found in ads by reflection, cached by path; dropped when a new config arrives. */
internal object ObjectLookup {
    private val cache = ConcurrentHashMap<String, Any>()

    fun clear() = cache.clear()

    /**
     * The value kept under [key] (a field name, a map key or a Bundle key) in [root] or below it, at
     * most [md] steps deep, as a one-entry map of key to value; null when none is found.
     */
    @JvmStatic
    fun find(id: ReflectionId, root: Any?, key: String, md: Int?): ExtractedValue<Map<String, Any?>>? {
        root ?: return null
        var value: Any? = null
        ReflectionUtils.search(root, md ?: 5) { candidate ->
            value = when (candidate) {
                is Map<*, *> -> candidate[key]
                is Bundle -> @Suppress("DEPRECATION") candidate.get(key)
                else -> ReflectionUtils.children(candidate).firstOrNull { it.first == key }?.second
            }
            value != null
        } ?: return null
        cache["$id:${root.javaClass.name}"] = key
        return ExtractedValue(mapOf(key to value))
    }
}
