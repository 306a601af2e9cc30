/*
 * Verifies banner ads for custom mediation and forwards their display events to a per-network
 * handler. verifyAd first runs the base logic, then stops with DO_NOT_WAIT when a debug
 * configuration has isDebug false or when the network is unsupported. Otherwise it builds an
 * AdInfo, creates a banner handler through AdAdapterFactory, keeps it in adNetworkHandler, reports
 * the load and returns that handler's status. onAdDisplayed forwards to the handler kept by
 * verifyAd, so only the base call has any effect until one is stored.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.AHSdkDebug
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

class CustomBannerAdapter(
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

        // With no configuration or no debug section this is false, so the debug gate below is
        // skipped and verification goes on.
        val sdkShouldRunOnDebugTest = isSdkConfigured != null && sdkDebugConfiguration != null

        // Custom mediation is only allowed while the SDK runs in debug mode
        if (sdkShouldRunOnDebugTest && sdkDebugConfiguration?.isDebug == false) {
            Logger2.logError("Custom Mediation Should Run Only On Debug")
            return VerificationStatus.DO_NOT_WAIT
        }

        // The listener receives the banner format, the reason, the network id as an Int, its name
        // and the current time in milliseconds.
        if (!AdNetworkRegistry.getInstance().isAdNetworkSupported(adNetworkSdk)) {
            lifecycleListener?.onAdNotVerified(
                adObject,
                AdFormat.BANNER,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id.toInt(),
                adNetworkSdk.name,
                System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }

        // createAdInfo puts placement (empty when null) into adUnitId; the unitId assignment below
        // overwrites it, even with null.
        val adRequest = createAdInfo(adObject, placement ?: "", requestObject)
        adRequest.setAdObject(requestObject)
        // Falls back to description when name is null.
        adRequest.networkName = name ?: description
        adRequest.setExtras(extras, inAppBidding)
        adRequest.adUnitId = unitId

        val adView = resolveView(adObject, adNetworkSdk)

        // A null handler from the factory skips the load callback and makes the method return
        // DO_NOT_WAIT.
        val adNetworkHandler = AdAdapterFactory.createBannerAdapter(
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

        // Kept so that onAdDisplayed can reach the same handler later.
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

    /**
     * Returns the ad object unchanged, so the handler receives it as its view.
     */
    override fun resolveView(view: Any, adNetworkSdk: AdSdk): Any {
        return view
    }

    override fun createAdInfo(view: Any, sourceTag: String?, requestObject: Any?): AdInfo {
        return AdInfo(
            adSdk = AdSdk.CUSTOM,
            adObject = view,
            adFormat = AdFormat.BANNER,
            adUnitId = sourceTag
        )
    }
}
