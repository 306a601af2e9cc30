/*
 * Verifies an Appodeal interstitial by handing it to a network-specific interstitial adapter.
 * verifyAd runs the base checks, reports an unsupported network to the lifecycle observer and
 * stops, or else builds the ad info, creates the adapter and keeps it in adNetworkHandler.
 * onAdDisplayed later forwards the display to that kept adapter, so it depends on verifyAd having
 * run first on this instance.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

class AppodealInterstitialVerifier(
    mediationParams: MediationParams,
) : BaseDirectMediationAdapter(mediationParams) {
    /**
     * Returns the given object unchanged; the network argument is not consulted.
     */
    @Suppress("UNUSED_PARAMETER")
    fun resolveAdView(
        view: Any,
        adMediationNetwork: AdSdk?,
    ): Any {
        return view
    }

    override fun verifyAd(
        adObject: Any,
        networkKey: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        placementId: String?,
        bidId: String?,
        uid: String?,
        mediationParentParams: Map<*, *>?,
        adLifecycleHandler: AdLifecycleObserver?,
    ): VerificationStatus {
        super.verifyAd(adObject, networkKey, adNetworkSdk, adUnitId, placementId, bidId, uid, mediationParentParams, adLifecycleHandler)
        // An unsupported network gets a not-verified callback tagged as interstitial with the
        // network's id and name, and verification ends with DO_NOT_WAIT without creating an
        // adapter.
        if (!AdNetworkRegistry.getInstance().isAdNetworkSupported(adNetworkSdk)) {
            adLifecycleHandler?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis(),
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        val adInfo =
            createAdInfo(adObject, adUnitId.orEmpty(), networkKey).apply {
                adResponse = networkKey
                // The uid takes precedence: with uid null and a bid id present, the bid id becomes
                // adId, and with both null adId is null.
                adId = uid ?: bidId
                setExtras(mediationParentParams, inAppBidding)
                this.placementId = placementId
            }
        val adView = resolveAdView(adObject, adNetworkSdk)

        adNetworkHandler =
            AdAdapterFactory.createInterstitialAdapter(
                adNetworkSdk,
                AdNetworkParams(
                    eventsBridge,
                    adInfo,
                    adView,
                    eventBus,
                    adEventsHolder = adLifecycleHandler,
                ),
            )

        // A null adapter from the factory yields DO_NOT_WAIT; otherwise the adapter is told the ad
        // loaded before its status is read.
        return adNetworkHandler?.let {
            it.onAdLoaded(adObject = adView)
            it.getVerificationStatus()
        } ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(
        adObject: Any,
        networkKey: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        placementId: String?,
        bidId: String?,
        uid: String?,
        mediationParentParams: Map<*, *>?,
        adQualityListener: AdQualityListener?,
    ) {
        super.onAdDisplayed(adObject, networkKey, adNetworkSdk, adUnitId, placementId, bidId, uid, mediationParentParams, adQualityListener)
        // Forwards nothing beyond the base call when no adapter was created, for example after an
        // unsupported network.
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    override fun createAdInfo(
        view: Any,
        unitId: String?,
        adNetworkKey: Any?,
    ) = AdInfo(
        AdSdk.APPODEAL,
        view,
        AdFormat.INTERSTITIAL,
        unitId,
    )
}
