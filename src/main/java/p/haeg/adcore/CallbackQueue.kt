/*
 * Each single add, get, size or clear call locks the list, but a size check followed by get takes
 * two separate locks.
 */
package p.haeg.adcore

import java.util.Collections

/** Items waiting for one answer, handed on in the order they were added. */
class CallbackQueue<T> {
    private val items: MutableList<T> = Collections.synchronizedList(ArrayList())

    fun add(item: T) {
        items.add(item)
    }

    fun size(): Int = items.size

    fun get(index: Int): T = items[index]

    fun clear() = items.clear()
}
