/*
 * Values live in a synchronized, insertion-ordered set, so a duplicate is kept once and keeps its
 * first position; getValue is therefore the last new value.
 */
package p.haeg.adcore

import java.util.Collections

/** A thread-safe set of values collected during one ad's session (URLs judged, URLs blocked). */
class ResultValue<T> {
    private val values: MutableSet<T> = Collections.synchronizedSet(LinkedHashSet())

    fun add(value: T) = values.add(value)

    fun addAll(all: Collection<T>) = values.addAll(all)

    fun contains(value: T) = values.contains(value)

    /** The value added last. */
    fun getValue(): T? = getAll().lastOrNull()

    /**
     * Copies under the set's own lock, because iterating a synchronized set is not otherwise
     * guarded; callers get a snapshot that later adds don't change.
     */
    fun getAll(): Set<T> = synchronized(values) { values.toSet() }

    fun clear() = values.clear()
}
