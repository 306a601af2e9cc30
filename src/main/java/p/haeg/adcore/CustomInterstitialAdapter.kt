/*
 * Verifies interstitial ads for custom mediation and passes their display events on to a
 * per-network handler. verifyAd runs the base logic first, then returns DO_NOT_WAIT if the debug
 * configuration has isDebug false or the network is unsupported. Otherwise it fills an AdInfo,
 * asks AdAdapterFactory for an interstitial handler, stores it in adNetworkHandler, reports the
 * load and returns that handler's status. onAdDisplayed calls the base class and then forwards the
 * display to the handler stored by verifyAd.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.AHSdkDebug
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

class CustomInterstitialAdapter(
    mediationParams: MediationParams,
) : BaseDirectMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        requestObject: String?,
        adNetworkSdk: AdSdk,
        placement: String?,
        unitId: String?,
        description: String?,
        name: String?,
        extras: Map<*, *>?,
        lifecycleListener: AdLifecycleObserver?
    ): VerificationStatus {
        super.verifyAd(
            adObject,
            requestObject,
            adNetworkSdk,
            placement,
            unitId,
            description,
            name,
            extras,
            lifecycleListener
        )

        val isSdkConfigured = SdkState.getSdkConfiguration()
        val sdkDebugConfiguration: AHSdkDebug? = isSdkConfigured?.getSdkDebug()

        // False when the configuration or its debug section is missing, which lets verification
        // continue past the debug gate.
        val sdkShouldRunOnDebugTest = isSdkConfigured != null && sdkDebugConfiguration != null

        // Custom mediation is only allowed while the SDK runs in debug mode
        if (sdkShouldRunOnDebugTest && sdkDebugConfiguration?.isDebug == false) {
            Logger2.logError("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }

        if (!AdNetworkRegistry.getInstance().isAdNetworkSupported(adNetworkSdk)
        ) {
            // Reports the interstitial format, the not-supported reason, the network id converted
            // to Int, the network name and a millisecond timestamp.
            lifecycleListener?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // The AdInfo starts with placement, or an empty string, as its adUnitId; the assignment of
        // unitId a few steps below replaces that, null included.
        val adRequest = createAdInfo(adObject, placement ?: "", requestObject)
        adRequest.setAdObject(requestObject)
        // Uses description when no name is given.
        adRequest.networkName = name ?: description
        adRequest.setExtras(extras, inAppBidding)
        adRequest.adUnitId = unitId

        val adView = resolveView(adObject, adNetworkSdk)

        // If the factory returns null, onAdLoaded is skipped and the method returns DO_NOT_WAIT.
        val adNetworkHandler = AdAdapterFactory.createInterstitialAdapter(
            adNetworkSdk,
            AdNetworkParams(
                eventsBridge = eventsBridge,
                mediatorExtraData = adRequest,
                adView = adView,
                eventBus = eventBus,
                adContainer = null,
                adEventsHolder = lifecycleListener
            )
        )

        // Stored so that onAdDisplayed forwards to this handler.
        this.adNetworkHandler = adNetworkHandler

        adNetworkHandler?.onAdLoaded(adView)

        return adNetworkHandler?.getVerificationStatus() ?: VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(
        adObject: Any,
        requestObject: String?,
        adNetworkSdk: AdSdk,
        placement: String?,
        unitId: String?,
        description: String?,
        name: String?,
        extras: Map<*, *>?,
        qualityListener: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            requestObject,
            adNetworkSdk,
            placement,
            unitId,
            description,
            name,
            extras,
            qualityListener
        )
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    override fun resolveView(view: Any, adNetworkSdk: AdSdk): Any {
        return view
    }

    /**
     * requestObject is ignored here, and sourceTag becomes the initial adUnitId.
     */
    override fun createAdInfo(view: Any, sourceTag: String?, requestObject: Any?): AdInfo {
        return AdInfo(
            adSdk = AdSdk.CUSTOM,
            adObject = view,
            adFormat = AdFormat.INTERSTITIAL,
            adUnitId = sourceTag
        )
    }

}
