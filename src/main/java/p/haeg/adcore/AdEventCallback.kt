/*
 * Handles an event payload of any type through one generic invoke.
 */
package p.haeg.adcore

/** A handler of one event's payload, whatever its type. */
interface AdEventCallback {
    fun <T> invoke(value: T)
}
