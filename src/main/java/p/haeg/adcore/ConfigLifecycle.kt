/*
 * Declares the hooks that a service loop calls on each config: onInit, refresh (which execute
 * runs), per-cycle callbacks and a retry delay that, by default, is also its interval.
 */
package p.haeg.adcore

/** A config the service loop runs: fetched on each cycle, and run again after its interval. */
interface ConfigLifecycle {
    fun isEnabled(): Boolean = true

    suspend fun execute() = refresh()

    fun onStarted() {}

    /** Time until this config wants to run again; 0 when it has no interval of its own. */
    fun getIntervalMillis(): Long = getRetryDelay()

    fun onCycleFinished() {}

    fun onInit()

    suspend fun refresh()

    fun getRetryDelay(): Long

    fun disable() {}
}
