/*
 * Holds an ad and the lifecycle of its screen only through weak references, so the observer alone
 * keeps neither of them alive. Subclasses hook into detach, release and onAdNotVerified; the base
 * version of onAdNotVerified does nothing.
 */
package com.appharbr.sdk.engine.lifecycle

import androidx.lifecycle.Lifecycle
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/** Ties an ad to the lifecycle of the screen that shows it; AdLifecycleRegistry keeps it under its ad. */
open class AdLifecycleObserver(ad: Any, lifecycle: Lifecycle) {
    private var adReference: WeakReference<Any>? = WeakReference(ad)
    private var lifecycleReference: WeakReference<Lifecycle>? = WeakReference(lifecycle)

    /**
     * Null after release; while it is set, its get() can still return null once the ad has been
     * collected.
     */
    fun getAdReference(): WeakReference<Any>? = adReference

    fun getLifecycleReference(): WeakReference<*>? = lifecycleReference

    /** Stops following the screen; the ad is kept. */
    open fun detach() {
        lifecycleReference = null
    }

    /**
     * Calls detach first, so a subclass's detach also runs here, and then drops the ad.
     */
    open fun release() {
        detach()
        adReference = null
    }

    /** A direct mediation's ad that is not verified before it shows, and why. */
    open fun onAdNotVerified(adObject: Any, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason, adNetworkId: Int, adNetworkName: String, timeout: Long) {}
}
