package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class MediationAdHandler(
    mediationParams : MediationParams
) : BaseDirectMediationAdapter(mediationParams) {

    override fun resolveAdView(view: Any, adNetwork: AdSdk): Any? {
        return when(adNetwork){
            else -> view
        }
    }

    override fun verifyAd(
        adObject: Any,
        adResponse: String?,
        adNetworkSdk: AdSdk,
        pageUrl: String?,
        mediationUnitId: String?,
        defaultPlacementId: String?,
        placementId: String?,
        extraInfo: Map<String?, Any?>?,
        customCallback: AdLifecycleHandler?
    ): VerificationStatus {
        super.verifyAd(adObject, adResponse, adNetworkSdk, pageUrl, mediationUnitId, defaultPlacementId, placementId, extraInfo, customCallback);
        // Unsupported SDKs are reported through the callback and return DO_NOT_WAIT without
        // building ad data or an adapter.
        if (!ConfigManager.isSdkSupported(adNetworkSdk)) {
            customCallback?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id,
                adNetworkSdk.getName(),
                System.currentTimeMillis()
            );
            return VerificationStatus.DO_NOT_WAIT;
        }
        // A null pageUrl becomes an empty string before the ad data is created.
        val data = createAdData(adObject, pageUrl ?: "", adResponse);
        // The stored ad object is the response string, not the adObject passed in.
        data.setAdObject(adResponse);
        // placementId takes priority, and defaultPlacementId is used only when it is null.
        data.setPlacementId(placementId ?: defaultPlacementId);
        data.setData(extraInfo, dataSource);
        data.setMediationUnitId(mediationUnitId);
        val resolvedAd = resolveAdView(adObject, adNetworkSdk);
        val adNetworkParams = AdNetworkParams(
            eventsBridge,
            data,
            resolvedAd,
            eventBus,
            adLifecycleHandler = customCallback,
            extraParams = null
        );
        // When the factory returns null, the method falls through to DO_NOT_WAIT.
        adNetworkHandler = AdAdapterFactory.createInterstitialAdapter(adNetworkSdk, adNetworkParams);
        val resolvedAdClasses = resolvedAd;
        adNetworkHandler?.let {
            // onAdLoaded runs before checkStatus, so the returned status reflects the loaded ad.
            it.onAdLoaded(resolvedAdClasses);
            return adNetworkHandler.checkStatus();
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    override fun onAdAttached(
        adObject: Any,
        adResponse: String?,
        adNetworkSdk: AdSdk,
        pageUrl: String?,
        mediationUnitId: String?,
        defaultPlacementId: String?,
        placementId: String?,
        extraInfo: Map<String, String>?,
        listener: AdQualityListener?
    ) {
        super.onAdAttached(
            adObject,
            adResponse,
            adNetworkSdk,
            pageUrl,
            mediationUnitId,
            defaultPlacementId,
            placementId,
            extraInfo,
            listener
        );
        // Does nothing unless verifyAd has already created an adapter.
        adNetworkHandler?.attach(adObject);
    }

    override fun createAdData(
        view: Any, pageUrl: String?, adResponse: Any?
    ): AdDataHolder {
        // The format is always INTERSTITIAL and the SDK is always XMEDIATOR here, whatever network
        // verified the ad.
        return AdDataHolder(AdSdk.XMEDIATOR, view, AdFormat.INTERSTITIAL, pageUrl)
    }

}
