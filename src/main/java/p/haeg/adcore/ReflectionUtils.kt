/*
 * Searches object graphs by reflection: search walks breadth first from a root through fields and
 * array, collection and map elements, and stops at the first match. find, extract and
 * collectInstances are typed forms of that search. find also caches the field-name path of its
 * last hit, per search id and root class, and tries that path on the next root before searching
 * again. clear drops every cached path.
 */
package p.haeg.adcore

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap

/** Lookups found in ads by reflection, cached by path; dropped when a new config arrives. */
internal object ReflectionUtils {
    /**
     * Maps "id:root class name" to the List<String> path of the last hit; it is concurrent so that
     * finds on different threads can share it.
     */
    private val cache = ConcurrentHashMap<String, Any>()

    fun clear() = cache.clear()

    /**
     * The first object of [type] found in [root] or through its fields, arrays, collections and map
     * values, breadth first and at most [md] steps deep (5 when the config gives none). The path of
     * field names found for [id] and the root's class is kept, so the next ad of that class is read
     * along it first.
     */
    @JvmStatic
    fun find(id: ReflectionId, type: Class<*>, root: Any?, md: Int?): Any? {
        root ?: return null
        // Example: id A on a root of class x.Ad gives the key A:x.Ad, so all roots of one class
        // share one cached path.
        val key = "$id:${root.javaClass.name}"
        // A cached path is tried first; if it leads nowhere or to a value of another type, the
        // full search below runs and its path replaces the cached one.
        @Suppress("UNCHECKED_CAST")
        (cache[key] as? List<String>)?.let { path -> follow(root, path)?.takeIf { type.isInstance(it) }?.let { return it } }
        val found = search(root, md ?: 5) { type.isInstance(it) } ?: return null
        cache[key] = found.second
        return found.first
    }

    /** The first object of [type] in [root] or below it, at most [md] steps deep (5 when the config gives none). */
    fun <T> extract(type: Class<T>, root: Any?, md: Int?): T? = root?.let { search(it, md ?: 5) { v -> type.isInstance(v) } }?.first?.let(type::cast)

    /** Every object of [type] in [root] or below it, at most [md] steps deep. */
    @JvmStatic
    fun <T> collectInstances(type: Class<T>, root: Any?, md: Int): Collection<T> {
        val found = ArrayList<T>()
        // The predicate always answers false, so search visits every object within md and found
        // fills in breadth-first order.
        root?.let { search(it, md) { value -> if (type.isInstance(value)) found.add(type.cast(value)); false } }
        return found
    }

    /** Breadth-first search for a value that [matches]; gives it with its path of field names. */
    fun search(root: Any, md: Int, matches: (Any) -> Boolean): Pair<Any, List<String>>? {
        // Keyed by identity, so objects that are equal but distinct are each searched, while
        // cycles and shared objects are entered only once.
        val seen = IdentityHashMap<Any, Boolean>()
        var level = listOf(root to emptyList<String>())
        // Levels run from 0 to md inclusive: with md 2 the root is level 0, its children level 1,
        // and grandchildren level 2, which are tested but not expanded.
        for (depth in 0..md) {
            val next = mutableListOf<Pair<Any, List<String>>>()
            for ((value, path) in level) {
                // Checked when an object is taken from a level, so an object reached twice, even
                // within one level, is tested and expanded only once.
                if (seen.put(value, true) != null) continue
                if (matches(value)) return value to path
                // Each child's path is its parent's path plus its field name, or [index] or [key]
                // for elements.
                if (depth < md) children(value).forEach { (name, child) -> next.add(child to path + name) }
            }
            level = next
        }
        return null
    }

    /**
     * Walks the path one name at a time, taking the first child of that name; any missing step
     * gives null.
     */
    private fun follow(root: Any, path: List<String>): Any? =
        path.fold(root as Any?) { value, name -> value?.let { v -> children(v).firstOrNull { it.first == name }?.second } }

    /** The values one step below [value]: its fields, or the elements of an array, collection or map. */
    fun children(value: Any): List<Pair<String, Any>> = when (value) {
        is Map<*, *> -> value.entries.mapNotNull { (k, v) -> v?.let { "[$k]" to it } }
        is Iterable<*> -> value.mapIndexedNotNull { i, v -> v?.let { "[$i]" to it } }
        is Array<*> -> value.mapIndexedNotNull { i, v -> v?.let { "[$i]" to it } }
        is String, is Number, is Boolean, is Char, is Class<*> -> emptyList()
        else -> fieldsOf(value.javaClass).mapNotNull { f -> runCatching { f.get(value) }.getOrNull()?.let { f.name to it } }
    }

    /**
     * Walks the class and its superclasses, stopping at Object or any java. or android. class so
     * platform internals are not searched; static fields, primitive fields and fields that can't
     * be made accessible are dropped.
     */
    private fun fieldsOf(type: Class<*>): List<Field> = generateSequence(type) { it.superclass }
        .takeWhile { it != Any::class.java && !it.name.startsWith("java.") && !it.name.startsWith("android.") }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive && runCatching { it.isAccessible = true }.isSuccess }
        .toList()
}
