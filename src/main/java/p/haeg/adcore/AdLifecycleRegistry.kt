/*
 * Keeps a process-wide map from weak references to ad objects to the AdLifecycleObserver for each
 * ad, so callers holding only the ad can release it, detach it or ask whether it is showing. Keys
 * are the WeakReference instances returned by getAdReference, and WeakReference compares by
 * identity, so unregister removes an entry only if the observer returns the same reference object
 * it was registered with. Lookups by ad compare each key's referent with === and skip keys whose
 * referent has been cleared.
 */
package p.haeg.adcore

import androidx.lifecycle.Lifecycle
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object AdLifecycleRegistry {

    private val adLifecycleObserverMap = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()

    /**
     * Observers whose getAdReference returns null are never stored.
     */
    fun register(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let {
            adLifecycleObserverMap[it] = adLifecycleObserver
        }
    }

    fun unregister(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let { weakRef ->
            adLifecycleObserverMap.remove(weakRef)
        }
    }

    fun releaseAd(ad: Any) {
        adLifecycleObserverMap.filter {
            it.key.get() === ad
        }.forEach {
            adLifecycleObserverMap[it.key]?.release()
            adLifecycleObserverMap.remove(it.key)
            // This non-local return exits releaseAd after the first match, so only one observer is
            // released and removed even when several keys point to the same ad.
            return
        }
    }

    fun isAdResumed(any: Any?): Boolean {
        // Returns true only when the first matching observer's lifecycle reference still holds an
        // androidx Lifecycle in STARTED or RESUMED; a null state or a non-Lifecycle object falls
        // through to false.
        any?.let { ad ->
            adLifecycleObserverMap.keys.firstOrNull { it.get() === ad }?.let { key ->
                adLifecycleObserverMap[key]?.let { lifecycle ->
                    lifecycle.getLifecycleReference()?.let { objectWeakReference ->
                        return (objectWeakReference.get() as? Lifecycle)?.currentState.let { state ->
                            state == Lifecycle.State.STARTED || state == Lifecycle.State.RESUMED
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Unlike releaseAd, this handles every key that points to the ad, and calls detach instead of
     * release.
     */
    fun detachAd(any: Any?) {
        any?.let { ad ->
            adLifecycleObserverMap.keys.filter { it.get() === ad }.forEach { key ->
                adLifecycleObserverMap[key]?.detach()
                adLifecycleObserverMap.remove(key)
            }
        }
    }
}
