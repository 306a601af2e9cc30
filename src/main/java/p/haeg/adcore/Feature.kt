/*
 * Two small contracts for per-ad features: one frees its resources, and the other builds event
 * subscriptions and exposes them as a possibly null list.
 */
package p.haeg.adcore

/** A per-ad feature that FeatureManager holds until the ad is released. */
interface Feature {
    fun release()
}

/** A feature that listens to its ad's EventBus through the subscriptions it creates. */
interface LifecycleFeature {
    fun createSubscriptions()

    fun getSubscriptions(): List<EventBusParams<*>>?
}
