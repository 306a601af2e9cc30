/*
 * Searches ad objects by reflection: by key in maps, Bundles or fields, or by content in strings.
 * Both find overloads and findInCandidates stop at the first match, while getStringOrEmpty
 * collects every match.
 */
package p.haeg.adcore

import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap
import java.util.function.Consumer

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
        // Without md the search goes 5 steps deep. The block returns true, which ends the search,
        // once a candidate holds a non-null value for key.
        ReflectionUtils.search(root, md ?: 5) { candidate ->
            value = when (candidate) {
                is Map<*, *> -> candidate[key]
                is Bundle -> @Suppress("DEPRECATION") candidate.get(key)
                else -> ReflectionUtils.children(candidate).firstOrNull { it.first == key }?.second
            }
            value != null
        } ?: return null
        // Records the key found for this id and root class; clear() empties these records.
        cache["$id:${root.javaClass.name}"] = key
        return ExtractedValue(mapOf(key to value))
    }

    /**
     * The first string of at least [ml] characters in [root] or below it, at most [md] steps deep,
     * that is kept under the field or key [key] (byName) or that holds [key]; null when none is found.
     */
    @JvmStatic
    fun find(id: ReflectionId, root: Any?, key: String, byName: Boolean, ml: Int, md: Int): ExtractedValue<String>? {
        root ?: return null
        // byName reuses the key lookup and keeps the value only when it is a String. Otherwise the
        // first string that contains key and has at least ml characters is taken.
        val found = if (byName) find(id, root, key, md)?.value?.get(key) as? String
        else ReflectionUtils.search(root, md) { it is String && it.contains(key) && it.length >= ml }?.first as? String
        // The length check applies to the byName result too, so with ml 10 a found value of 6
        // characters gives null.
        return found?.takeIf { it.length >= ml }?.let { ExtractedValue(it) }
    }

    /** Looks for the string holding [key] among [candidates] and hands what it finds (or null) to [callback]. */
    @JvmStatic
    fun findInCandidates(id: ReflectionId, candidates: Any?, key: String, ml: Int, md: Int, callback: Consumer<ExtractedValue<String>?>) =
        callback.accept(find(id, candidates, key, false, ml, md))

    /** Every string of at least [keyStartSize] characters in [rootObject] or below it that holds [key]; empty when none. */
    @JvmStatic
    fun getStringOrEmpty(id: ReflectionId, rootObject: Any?, key: String, keyStartSize: Int, objectPathToParse: Int?): List<ExtractedValue<String>> {
        val found = ArrayList<ExtractedValue<String>>()
        rootObject?.let { root ->
            ReflectionUtils.search(root, objectPathToParse ?: 5) { if (it is String && it.length >= keyStartSize && it.contains(key)) found.add(ExtractedValue(it)); false }
        }
        return found
    }
}
