/*
 * Verifies and tracks Appodeal banner ads for direct mediation by handing each ad to a
 * network-specific banner handler. verifyAd first runs the base class step and rejects networks
 * that the registry does not support. It then builds an AdInfo, resolves the view, creates the
 * handler and tells it the ad loaded, and the handler decides the returned verification status.
 * onAdDisplayed forwards display events to whatever handler is stored in the inherited
 * adNetworkHandler field. Each verifyAd call that reaches handler creation overwrites that field,
 * with null if no handler is created.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

internal class AppodealAdapter(mediationParams: MediationParams) : BaseDirectMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adInstanceId: String?,
        adNetworkSdk: AdSdk,
        creativeId: String?,
        dataTag: String?,
        vastTag: String?,
        pubId: String?,
        unitParams: Map<*, *>?,
        listener: AdLifecycleObserver?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            adInstanceId,
            adNetworkSdk,
            creativeId,
            dataTag,
            vastTag,
            pubId,
            unitParams,
            listener
        )

        // An unsupported network is reported to the listener as a banner, with the network's
        // numeric id, its name and the current time, and the caller is told not to wait for a
        // verdict.
        if (!AdNetworkRegistry.getInstance().isAdNetworkSupported(adNetworkSdk)) {
            listener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // A null creativeId is passed as an empty string. placementId prefers pubId and falls back
        // to vastTag when pubId is null, and the creativeId property is assigned from dataTag.
        val adInfo = createAdInfo(adObject, creativeId ?: "", adInstanceId)
        adInfo.adUnitId = adInstanceId
        adInfo.placementId = pubId ?: vastTag
        adInfo.setExtras(unitParams, inAppBidding)
        adInfo.creativeId = dataTag

        val adView = resolveView(adObject, adNetworkSdk)

        adNetworkHandler = AdAdapterFactory.createBannerAdapter(
            adNetworkSdk, AdNetworkParams(
                eventsBridge,
                adInfo,
                adView,
                eventBus,
                adEventsHolder = listener
            )
        )
        // When a handler was created, it is told the ad loaded and its own status is returned.
        // With no handler, the caller is told not to wait.
        adNetworkHandler?.let {
            it.onAdLoaded(adView)
            return it.getVerificationStatus()
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(
        adObject: Any,
        adInstanceId: String?,
        adNetworkSdk: AdSdk,
        creativeId: String?,
        dataTag: String?,
        vastTag: String?,
        pubId: String?,
        unitParams: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            adInstanceId,
            adNetworkSdk,
            creativeId,
            dataTag,
            vastTag,
            pubId,
            unitParams,
            listener
        )
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    /**
     * Appodeal ads are always described as banners of AdSdk.APPODEAL, whichever network object is
     * passed in.
     */
    override fun createAdInfo(view: Any, creativeId: String?, dataTag: Any?): AdInfo {
        return AdInfo(AdSdk.APPODEAL, view, AdFormat.BANNER, creativeId)
    }

    /**
     * The ad object itself serves as the view, with no lookup.
     */
    override fun resolveView(view: Any, adInfo: AdSdk): Any {
        return view
    }
}
