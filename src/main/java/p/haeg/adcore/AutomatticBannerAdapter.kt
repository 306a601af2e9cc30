/*
 * Verifies a banner ad delivered through direct mediation and passes its display event on.
 * verifyAd first calls the base class. If the registry does not support the network, it reports
 * AD_NETWORK_NOT_SUPPORTED and returns. Otherwise it builds an AdInfo from the call's arguments
 * and asks AdAdapterFactory for a banner handler. That handler is kept in adNetworkHandler, the
 * state onAdDisplayed later reads, so display events only reach a handler after a verifyAd call
 * has produced one.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

internal class AutomatticBannerAdapter(mediationParams: MediationParams) :
    BaseDirectMediationAdapter(mediationParams) {

    /**
     * Returns the ad object unchanged and ignores adNwId, so the same object serves as both the
     * AdInfo view and the handler's adView.
     */
    fun getAdView(view: Any, adNwId: AdSdk): Any = view

    override fun verifyAd(
        adObject: Any,
        payload: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        creativeId: String?,
        adNetworkName: String?,
        mediatedNetworkName: String?,
        extras: Map<*, *>?,
        listener: AdLifecycleObserver?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            payload,
            adNetworkSdk,
            adUnitId,
            creativeId,
            adNetworkName,
            mediatedNetworkName,
            extras,
            listener
        )
        // On this path no AdInfo or handler is built, and adNetworkHandler keeps whatever value it
        // had before.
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
        // A null ad unit becomes an empty string. createAdInfo ignores payload, which is why
        // adResponse is set from it on the next line.
        val adInfo = createAdInfo(adObject, adUnitId ?: "", payload)
        adInfo.adResponse = payload
        // The mediated name wins when present. For example, a null mediatedNetworkName falls back
        // to adNetworkName.
        adInfo.networkName = mediatedNetworkName ?: adNetworkName
        adInfo.setExtras(extras, inAppBidding)
        adInfo.creativeId = creativeId
        val adView = getAdView(adObject, adNetworkSdk)
        val handler = AdAdapterFactory.createBannerAdapter(
            adNetworkSdk,
            AdNetworkParams(
                eventsBridge,
                adInfo,
                adView,
                eventBus,
                adEventsHolder = listener,
                adData = null
            )
        )
        // This is assigned even when the factory returns null, so a failed lookup clears any
        // handler from an earlier call and onAdDisplayed then does nothing.
        adNetworkHandler = handler
        if (handler != null) {
            // onAdLoaded runs before the status is read, so the handler has already received the
            // ad view when it answers.
            handler.onAdLoaded(adView)
            return handler.getVerificationStatus()
        }
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(
        adObject: Any,
        payload: String?,
        adNetworkSdk: AdSdk,
        adUnitId: String?,
        creativeId: String?,
        adNetworkName: String?,
        mediatedNetworkName: String?,
        extras: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            payload,
            adNetworkSdk,
            adUnitId,
            creativeId,
            adNetworkName,
            mediatedNetworkName,
            extras,
            listener
        )
        // Does nothing when no handler is stored.
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    /**
     * The SDK and format are fixed to AUTOMATTIC and BANNER whatever adNetworkSdk verifyAd
     * received, and payload is unused.
     */
    override fun createAdInfo(view: Any, adUnit: String?, payload: Any?): AdInfo {
        return AdInfo(AdSdk.AUTOMATTIC, view, AdFormat.BANNER, adUnit)
    }

}
