/*
 * Verifies banner ads reported through XMediator direct mediation. verifyAd checks that the ad
 * network is supported, builds an AdInfo and AdNetworkParams, creates a banner adapter for that
 * network and returns that adapter's verification status. onAdDisplayed later forwards the display
 * to the same adapter, held in adNetworkHandler.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

internal class XMediatorBannerAdapter(
    mediationParams: MediationParams
) : BaseDirectMediationAdapter(mediationParams) {

    override fun verifyAd(
        adObject: Any,
        adapterVersion: String?,
        adNetworkSdk: AdSdk,
        creativeId: String?,
        adUnitId: String?,
        sdkRawVersion: String?,
        sdkVersion: String?,
        extraInfo: Map<*, *>?,
        directMediationAdapterListener: AdLifecycleObserver?
    ): VerificationStatus {
        // The base class runs its own handling first, for every ad, supported or not.
        super.verifyAd(
            adObject,
            adapterVersion,
            adNetworkSdk,
            creativeId,
            adUnitId,
            sdkRawVersion,
            sdkVersion,
            extraInfo,
            directMediationAdapterListener
        )
        // An unsupported network is reported to the listener as not verified, and no adapter is
        // created.
        if (!AdNetworkRegistry.getInstance().isAdNetworkSupported(adNetworkSdk)) {
            directMediationAdapterListener?.onAdNotVerified(
                adObject = adObject,
                adFormat = AdFormat.BANNER,
                reason = DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkId = adNetworkSdk.id,
                adNetworkName = adNetworkSdk.name,
                timeout = System.currentTimeMillis()
            )
            return VerificationStatus.DO_NOT_WAIT
        }
        val adInfo = createAdInfo(
            adObject,
            creativeId ?: "",
            adapterVersion
        ).apply {
            this.adResponse = adapterVersion
            // The parsed SDK version is preferred, and the raw version is used only when it is
            // null.
            this.networkName = sdkVersion ?: sdkRawVersion
            // inAppBidding is taken from the base class and passed along with the extras.
            setExtras(extraInfo, inAppBidding)
            this.adUnitId = adUnitId
        }

        // For banners the reported object is itself the view, as resolveView returns it unchanged.
        val adView = resolveView(adObject, adNetworkSdk)
        val adNetworkParams = AdNetworkParams(
            eventsBridge = eventsBridge,
            mediatorExtraData = adInfo,
            adView = adView,
            eventBus = eventBus,
            adEventsHolder = directMediationAdapterListener,
            adData = null
        )
        adNetworkHandler = AdAdapterFactory.createBannerAdapter(adNetworkSdk, adNetworkParams)
        // The return inside apply leaves verifyAd with the adapter's status, right after it has
        // been told of the load.
        adNetworkHandler?.apply {
            this.onAdLoaded(adView)
            return this.getVerificationStatus()
        }
        // Reached only when the factory returns no adapter.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun resolveView(view: Any, adNetworkSdk: AdSdk): Any? {
        return view
    }

    override fun onAdDisplayed(
        adObject: Any,
        adapterVersion: String?,
        adNetworkSdk: AdSdk,
        creativeId: String?,
        adUnitId: String?,
        sdkRawVersion: String?,
        sdkVersion: String?,
        extraInfo: Map<*, *>?,
        adQualityListener: AdQualityListener?
    ) {
        super.onAdDisplayed(
            adObject,
            adapterVersion,
            adNetworkSdk,
            creativeId,
            adUnitId,
            sdkRawVersion,
            sdkVersion,
            extraInfo,
            adQualityListener
        )
        // adNetworkHandler is null when verifyAd stopped early or created no adapter, and then
        // only the base class handles the display.
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    /**
     * waterfallData is ignored, and the AdInfo is always tagged XMEDIATOR and BANNER, whatever
     * network served the ad.
     */
    override fun createAdInfo(adObject: Any, creativeId: String?, waterfallData : Any?) =
        AdInfo(AdSdk.XMEDIATOR, adObject, AdFormat.BANNER, creativeId)

}
