/*
 * Holds per-mediation state taken from MediationParams: the events bridge, a new EventBus on the
 * ad scope and the bidding config. It also keeps a slot for the network adapter a subclass builds.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

/**
 * Base of the direct-mediation adapters: the mediation hands each ad in through verifyAd, which
 * builds the serving network's adapter and answers whether to wait for its verdict, and tells of
 * its display through onAdDisplayed.
 */
abstract class BaseDirectMediationAdapter(protected val mediationParams: MediationParams) {
    val eventsBridge: EventsBridge = mediationParams.internalEventsBridge
    /**
     * A new bus for each adapter, bound to the scope AdScopeProvider gives.
     */
    val eventBus = EventBus(AdScopeProvider.getScope())
    val inAppBidding: AdConfig? = mediationParams.inAppBidding
    /**
     * Null until a subclass builds the network adapter; this base never sets it.
     */
    var adNetworkHandler: AdEventListener2? = null

    open fun verifyAd(
        adObject: Any,
        adResponse: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        creativeId: String?,
        networkName: String?,
        placementId: String?,
        extras: Map<*, *>?,
        listener: AdLifecycleObserver?,
    ): VerificationStatus {
        // The default only records the ad object and tells the mediation not to wait; an adapter
        // that verifies overrides this.
        mediationParams.adObject = adObject
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Does nothing by default.
     */
    open fun onAdDisplayed(
        adObject: Any,
        adResponse: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        creativeId: String?,
        networkName: String?,
        placementId: String?,
        extras: Map<*, *>?,
        listener: AdQualityListener?,
    ) {
    }

    abstract fun createAdInfo(view: Any, id: String?, extra: Any?): AdInfo

    /** The object the network adapter inspects: the ad object itself unless a mediation wraps it. */
    open fun resolveView(view: Any, adSdk: AdSdk): Any? = view
}
