/*
 * Pairs an AdEvent with the callback that receives its typed payload.
 */
package p.haeg.adcore

data class EventBusParams<T>(
    val event: AdEvent,
    val callback: (T) -> Unit
)
