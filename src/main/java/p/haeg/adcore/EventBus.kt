/*
 * Keeps a list of untyped listeners for each event and delivers each published payload by
 * launching one coroutine per listener on the given scope. Subscribe, unsubscribe and publish are
 * synchronized on the bus, but clear is not. Callbacks are stored cast to (Any?) -> Unit, so a
 * listener receives whatever payload is published, and a type mismatch shows up only when it runs.
 */
package p.haeg.adcore

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class EventBus(val coroutineScope: CoroutineScope) {

    private val listenersByEvent: ConcurrentHashMap<AdEvent, MutableList<(Any?) -> Unit>> = ConcurrentHashMap()

    // Subscribe a listener
    @Synchronized
    fun <T> subscribe(event: AdEvent, callback: (T) -> Unit) {
        // Reuses the event's existing list, or stores a new one; the list is a plain mutable list
        // guarded only by the bus lock.
        val listeners = listenersByEvent[event] ?: mutableListOf<(Any?) -> Unit>().let {
            listenersByEvent.putIfAbsent(event, it) ?: it
        }
        @Suppress("UNCHECKED_CAST")
        listeners.add(callback as (Any?) -> Unit)
    }

    // Unsubscribe a listener
    @Synchronized
    fun <T> unsubscribe(event: AdEvent, callback: (T) -> Unit) {
        val listeners = listenersByEvent[event]
        // Removal uses lambda equality, so the exact function object that was subscribed must be
        // passed.
        @Suppress("UNCHECKED_CAST")
        listeners?.remove(callback as (Any?) -> Unit)
    }

    // Publish an event to all listeners
    @Synchronized
    fun publish(event: AdEvent, payload: Any?) {
        listenersByEvent[event]?.forEach { listener ->
            coroutineScope.launch {
                // Skips the listener if the coroutine was cancelled before its body started.
                ensureActive()
                listener(payload)
            }
        }
    }

    // Publish an event and run the callback when each listener's job completes
    @Synchronized
    fun publish(event: AdEvent, payload: Any?, callback: () -> Unit) {
        // The callback runs once for each listener, including after cancellation or failure, and
        // never runs when the event has no listeners.
        listenersByEvent[event]?.forEach { listener ->
            coroutineScope.launch {
                ensureActive()
                listener(payload)
            }.invokeOnCompletion { callback() }
        }
    }

    // Clear all listeners
    fun clear() {
        listenersByEvent.clear()
    }

    /**
     * A null params object is ignored.
     */
    fun subscribe(s: EventBusParams<*>?) {
        s?.let {
            subscribe(it.event, it.callback)
        }
    }

    fun subscribe(data: List<EventBusParams<*>>) {
        data.forEach {
            subscribe(it.event, it.callback)
        }
    }

    fun unsubscribe(s: EventBusParams<*>?) {
        s?.let {
            unsubscribe(it.event, it.callback)
        }
    }

    fun unsubscribe(data: List<EventBusParams<*>>) {
        data.forEach {
            unsubscribe(it.event, it.callback)
        }
    }
}
