/*
 * Verifies an Appodeal rewarded ad by handing it to a network-specific rewarded adapter. verifyAd
 * runs the base checks, reports an unsupported network to the lifecycle observer and stops, or
 * else builds the ad info, creates the adapter and keeps it in adNetworkHandler. onAdDisplayed
 * then passes the display to that adapter, so verifyAd must run first on the same instance for the
 * display to reach it.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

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
        adLifecycleHandler: AdLifecycleObserver?,
    ): VerificationStatus {
        super.verifyAd(adObject, networkKey, adNetworkSdk, adUnitId, placementId, bidId, uid, mediationParentParams, adLifecycleHandler)
        // For an unsupported network the observer receives a not-verified callback tagged as
        // rewarded, and DO_NOT_WAIT is returned with no adapter created.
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
            createAdInfo(adObject, adUnitId.orEmpty(), networkKey).apply {
                adResponse = networkKey
                // Uses uid when present and falls back to bidId, so adId is null only when both
                // are null.
                adId = uid ?: bidId
                setExtras(mediationParentParams, inAppBidding)
                this.placementId = placementId
            }
        val adView = resolveAdView(adObject, adNetworkSdk)

        adNetworkHandler =
            AdAdapterFactory.createRewardedAdapter(
                adNetworkSdk,
                AdNetworkParams(
                    eventsBridge,
                    adInfo,
                    adView,
                    eventBus,
                    adEventsHolder = adLifecycleHandler,
                ),
            )

        // When the factory returns null the result is DO_NOT_WAIT; otherwise the adapter receives
        // onAdLoaded first and its status is returned.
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
        // If verifyAd created no adapter, only the base display handling runs.
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    /**
     * Passes the object through unchanged, ignoring the network argument.
     */
    fun resolveAdView(
        view: Any,
        adMediationNetwork: AdSdk?,
    ) = view

    override fun createAdInfo(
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
