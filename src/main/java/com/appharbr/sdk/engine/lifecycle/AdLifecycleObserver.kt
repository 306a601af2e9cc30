package com.appharbr.sdk.engine.lifecycle

import androidx.lifecycle.Lifecycle
import java.lang.ref.WeakReference

/** Ties an ad to the lifecycle of the screen that shows it; AdLifecycleRegistry keeps it under its ad. */
open class AdLifecycleObserver(ad: Any, lifecycle: Lifecycle) {
    private var adReference: WeakReference<Any>? = WeakReference(ad)
    private var lifecycleReference: WeakReference<Lifecycle>? = WeakReference(lifecycle)

    fun getAdReference(): WeakReference<Any>? = adReference

    fun getLifecycleReference(): WeakReference<*>? = lifecycleReference

    /** Stops following the screen; the ad is kept. */
    open fun detach() {
        lifecycleReference = null
    }

    open fun release() {
        detach()
        adReference = null
    }
}
