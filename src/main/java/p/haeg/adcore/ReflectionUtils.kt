package p.haeg.adcore

import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap
import java.util.concurrent.ConcurrentHashMap
import p.haeg.adcore.ClassUtils.isInternalFieldType
import p.haeg.adcore.ClassUtils.isSimpleValue

/** Lookups found in ads by reflection, cached by path; dropped when a new config arrives. */
internal object ReflectionUtils {
    private val cache = ConcurrentHashMap<String, Any>()

    fun clear() = cache.clear()

    /**
     * Finds an object of the type among the ad object's fields, down to maxDepth fields deep. The
     * path that found it is kept in AdCache under the search's id and followed first next time.
     */
    fun <T> findField(id: ReflectionId, type: Class<T>, root: Any?, maxDepth: Int): T? {
        root ?: return null
        val adCache = AdCache(false, id)
        adCache.getEntry(id)?.let { follow(root, it.items) }?.let { if (type.isInstance(it)) return type.cast(it) }
        val path = ArrayList<CacheEntry>()
        val found = search(root, type, maxDepth, path, Collections.newSetFromMap(IdentityHashMap())) ?: return null
        adCache.updateEntry(id, ResultHolder<CacheEntry>().apply { items.addAll(path) })
        return type.cast(found)
    }

    private fun follow(root: Any, path: List<CacheEntry>): Any? = path.fold(root as Any?) { owner, step ->
        owner?.let { fieldNamed(it.javaClass, step)?.get(it) }
    }

    private fun fieldNamed(start: Class<*>, step: CacheEntry): Field? {
        var type: Class<*>? = start
        while (type != null && type.name != step.className) type = type.superclass
        return runCatching { type?.getDeclaredField(step.fieldName)?.apply { isAccessible = true } }.getOrNull()
    }

    private fun search(owner: Any, type: Class<*>, depth: Int, path: MutableList<CacheEntry>, seen: MutableSet<Any>): Any? {
        if (depth < 1 || !seen.add(owner)) return null
        var current: Class<*>? = owner.javaClass
        while (current != null && current != Any::class.java) {
            for (field in current.declaredFields) {
                // The SDK's own objects and plain values are not searched.
                if (Modifier.isStatic(field.modifiers) || field.type.isPrimitive || field.isInternalFieldType()) continue
                val value = runCatching { field.isAccessible = true; field.get(owner) }.getOrNull() ?: continue
                if (value.isSimpleValue()) continue
                path.add(CacheEntry(current.name, field.name))
                if (type.isInstance(value)) return value
                search(value, type, depth - 1, path, seen)?.let { return it }
                path.removeAt(path.size - 1)
            }
            current = current.superclass
        }
        return null
    }
}
