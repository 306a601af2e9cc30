package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AppodealRewardedVerifier(
    mediationParams: MediationParams,
) : BaseDirectMediationAdapter(mediationParams) {
    override fun verifyAd(
        adObject: Any,
        networkKey: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        placementId: String?,
        bidId: String?,
        uid: String?,
        mediationParentParams: Map<*, *>?,
        adLifecycleHandler: AdLifecycleHandler?,
    ): VerificationStatus {
        // The base class runs first, so its setup holds even when the network is unsupported.
        super.verifyAd(adObject, networkKey, adNetworkSdk, adUnitId, placementId, bidId, uid, mediationParentParams, adLifecycleHandler)
        // An unsupported network is reported through the lifecycle handler, and the call does not
        // wait for further verification.
        if (!AdNetworkRegistry.getInstance().isAdNetworkSupported(adNetworkSdk)) {
            adLifecycleHandler?.onAdNotVerified(
                adObject,
                AdFormat.REWARDED,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis(),
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        val adInfo =
            createMediationParams(adObject, adUnitId.orEmpty(), networkKey).apply {
                setNetworkKey(networkKey)
                // The bid id stands in when no uid is given.
                setUid(uid ?: bidId)
                setMediationParentParams(mediationParentParams, inAppBidding)
                setPlacementId(placementId)
            }
        // The ad object itself is used as the view.
        val adView = resolveAdView(adObject, adNetworkSdk)

        adNetworkHandler =
            AdAdapterFactory.createRewardedAdapter(
                adNetworkSdk,
                AdNetworkParams(
                    eventsBridge,
                    adInfo,
                    adView,
                    eventBus,
                    adLifecycleHandler = adLifecycleHandler,
                ),
            )

        // With no adapter for this network, the call returns DO_NOT_WAIT; otherwise the adapter's
        // own wait status decides.
        return adNetworkHandler?.let {
            it.onAdLoaded(adObject = adView)
            it.isAdNetworkDiagnosingOnlyOnDisplay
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
        // Does nothing if verifyAd made no adapter.
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    fun resolveAdView(
        view: Any,
        adMediationNetwork: AdSdk?,
    ) = view

    /**
     * Always tags the ad as Appodeal rewarded; the network key argument is not used here.
     */
    fun createMediationParams(
        view: Any,
        unitId: String?,
        adNetworkKey: Any?,
    ) = AdInfo(
        AdSdk.APPODEAL,
        view,
        AdFormat.REWARDED,
        unitId,
    )
}
