/*
 * Verifies an interstitial ad handed in by a mediation layer. After the base class runs, networks
 * the registry does not support are rejected. For the rest, an AdInfo tagged XMEDIATOR and
 * INTERSTITIAL is built and handed to an interstitial adapter from AdAdapterFactory. That adapter
 * is kept in adNetworkHandler, so verifyAd must run before onAdDisplayed for the display to be
 * forwarded.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.AdQualityListener
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver

class MediationAdHandler(
    mediationParams : MediationParams
) : BaseDirectMediationAdapter(mediationParams) {

    /**
     * The when has only an else branch, so every network gets the input view back unchanged.
     */
    override fun resolveView(view: Any, adNetwork: AdSdk): Any? {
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
        extraInfo: Map<*, *>?,
        customCallback: AdLifecycleObserver?
    ): VerificationStatus {
        super.verifyAd(adObject, adResponse, adNetworkSdk, pageUrl, mediationUnitId, defaultPlacementId, placementId, extraInfo, customCallback);
        // An unsupported network is reported to the callback as not verified, always as an
        // INTERSTITIAL, with the current time. It returns DO_NOT_WAIT without creating an adapter.
        if (!AdNetworkRegistry.getInstance().isAdNetworkSupported(adNetworkSdk)) {
            customCallback?.onAdNotVerified(
                adObject,
                AdFormat.INTERSTITIAL,
                DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED,
                adNetworkSdk.id,
                adNetworkSdk.name,
                System.currentTimeMillis()
            );
            return VerificationStatus.DO_NOT_WAIT;
        }
        // A null pageUrl becomes an empty string here. createAdInfo does not use adResponse.
        val data = createAdInfo(adObject, pageUrl ?: "", adResponse);
        data.setAdObject(adResponse);
        // A missing placementId falls back to the default: null and "p1" give "p1".
        data.placementId = placementId ?: defaultPlacementId;
        data.setExtras(extraInfo, inAppBidding);
        data.adUnitId = mediationUnitId;
        val resolvedAd = resolveView(adObject, adNetworkSdk);
        val adNetworkParams = AdNetworkParams(
            eventsBridge,
            data,
            resolvedAd,
            eventBus,
            adEventsHolder = customCallback,
            adData = null
        );
        adNetworkHandler = AdAdapterFactory.createInterstitialAdapter(adNetworkSdk, adNetworkParams);
        val resolvedAdClasses = resolvedAd;
        // onAdLoaded runs before the status is read, so the status reflects the loaded ad. A null
        // adapter from the factory falls through to DO_NOT_WAIT.
        adNetworkHandler?.let {
            it.onAdLoaded(resolvedAdClasses);
            return it.getVerificationStatus();
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    override fun onAdDisplayed(
        adObject: Any,
        adResponse: String?,
        adNetworkSdk: AdSdk,
        pageUrl: String?,
        mediationUnitId: String?,
        defaultPlacementId: String?,
        placementId: String?,
        extraInfo: Map<*, *>?,
        listener: AdQualityListener?
    ) {
        super.onAdDisplayed(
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
        // This does nothing unless an earlier verifyAd stored an adapter.
        adNetworkHandler?.onAdDisplayed(adObject);
    }

    override fun createAdInfo(
        view: Any, pageUrl: String?, adResponse: Any?
    ): AdInfo {
        // Every AdInfo is tagged XMEDIATOR and INTERSTITIAL, whatever network verifyAd was given.
        return AdInfo(AdSdk.XMEDIATOR, view, AdFormat.INTERSTITIAL, pageUrl)
    }

}
