package p.haeg.adcore

import java.util.concurrent.ConcurrentHashMap

/** Lookups found in ads by reflection, cached by path; dropped when a new config arrives. */
internal object ObjectLookup {
    private val cache = ConcurrentHashMap<String, Any>()

    fun clear() = cache.clear()
}
