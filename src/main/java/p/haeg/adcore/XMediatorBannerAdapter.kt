package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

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
        directMediationAdapterListener: AdVerificationListener?
    ): VerificationStatus {
        // The base class runs first so its state is ready before this adapter decides anything.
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
        // Unsupported networks are reported as not verified and the caller is told not to wait.
        if (!ConfigManager.getInstance().isAdNetworkSupported(adNetworkSdk)) {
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
        val adInfo = createAdBridge(
            adObject = adObject,
            creativeId = creativeId ?: "",
            waterfallData = adapterVersion
        ).apply {
            this.adapterVersion = adapterVersion
            // The parsed SDK version takes priority; the raw version is the fallback.
            this.adNetworkSdkVersion = sdkVersion ?: sdkRawVersion
            addCustomFields(extraInfo, adListener)
            this.adUnitIdOverride = adUnitId
        }

        val adView = toAdView(adObject, adNetworkSdk)
        val adNetworkParams = AdNetworkParams(
            eventsBridge = eventsBridge,
            sdkBridge = adInfo,
            adObjectView = adView,
            eventBus = eventBus,
            directMediationAdapterListener = directMediationAdapterListener,
            inAppBidding = null
        )
        adNetworkHandler = AdAdapterFactory.createBannerAdapter(adNetworkSdk, adNetworkParams)
        adNetworkHandler?.apply {
            this.onAdLoaded(adView)
            // When a handler exists, its display-time diagnosing setting decides whether the
            // caller waits.
            return this.isAdNetworkDiagnosingOnlyOnDisplay()
        }
        // No handler was created for this network, so verification does not hold the caller.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun toAdView(view: Any, adNetworkSdk: AdSdk): Any? {
        return view
    }

    override fun notifyAdLoaded(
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
        super.notifyAdLoaded(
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
        // The handler may be null when verification never created one, in which case display is
        // ignored.
        adNetworkHandler?.onAdDisplayed(adObject)
    }

    override fun createAdBridge(adObject: Any, creativeId: String?, waterfallData : Any?) =
        AdInfo(AdSdk.XMEDIATOR, adObject, AdFormat.BANNER, creativeId)

}
