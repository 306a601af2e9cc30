package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import java.lang.ref.WeakReference
import org.prebid.mobile.api.rendering.InterstitialAdUnit

/**
 * Constructs Prebid adapters and their mediation configs from runtime ad network params.
 */
internal class AdapterFactory : AdNetworkFactory {
    /**
     * Builds a Prebid ad event listener for the given ad network parameters.
     *
     * @param adNetworkParams ad network parameters to attach before adapter creation
     * @return a [AdEventListener2] implementation
     */
    override fun createAd(adNetworkParams: AdNetworkParams): AdEventListener2 {
        // A Prebid unit holds its own bid: the direct adapter of its winning bid's markup.
        if (adNetworkParams.adView is InterstitialAdUnit) {
            val meta = PrebidMetaExtractor(adNetworkParams).apply { extract(WeakReference(adNetworkParams.adView)) }
            return if (meta.isVast()) PrebidInterstitialAdapter(adNetworkParams) else PrebidInterstitialAdNetwork(adNetworkParams)
        }
        // GAM keeps the cache id of the Prebid bid it serves in its ad (hb_cache_id); the mediations' Prebid adapters keep the bid's id.
        val gam = (adNetworkParams.mediatorExtraData.platform ?: adNetworkParams.mediatorExtraData.getMediatorSdk()) == AdSdk.GAM
        // Attached before resolving so the params carry this extractor into whichever adapter is
        // built below.
        val extractor = (if (gam) PrebidCacheIdExtractor(adNetworkParams, ReflectionId.PREBID_OBJECT) else AdViewMetaDataExtractor(adNetworkParams)).also {
            adNetworkParams.metaDataExtractor = it
        }

        val linkedInstanceObject =
            AdRequestKeyResolver.resolveFromRequest(adNetworkParams)

        // Metadata is extracted only when the request resolves to a linked instance. Otherwise no
        // extraction runs before the type and VAST checks.
        if (linkedInstanceObject != null) {
            extractor.extract(WeakReference(linkedInstanceObject))
        }

        val config = buildConfigFor(adNetworkParams, extractor.prebidFormat)
        // The adapter class follows isVast(), while the reflection IDs follow getAdDataType().
        return if (extractor.isVast()) PrebidVastAdapter(adNetworkParams, config)
        // GAM shows a Prebid MRAID bid in its own AdActivity.
        else if (gam) PrebidInterstitialAdapter2(adNetworkParams)
        else PrebidInterstitialAdapter3(adNetworkParams, config)
    }

    /**
     * Only MRAID and VAST map to mediator-specific IDs. Every other data type gets empty params.
     */
    fun buildConfigFor(
        params: AdNetworkParams,
        adDataType: AdDataType,
    ): PrebidMediationRefIdParams = when (adDataType) {
        AdDataType.MRAID -> buildMraidConfig(params)
        AdDataType.VAST -> buildVastConfig(params)
        else -> PrebidMediationRefIdParams()
    }

    /**
     * Only ADMOB and MAX have MRAID IDs. Other mediators fall back to empty params.
     */
    fun buildMraidConfig(params: AdNetworkParams) = when (params.mediatorExtraData.platform ?: params.mediatorExtraData.getMediatorSdk()) {
        AdSdk.ADMOB -> PrebidMediationRefIdParams(
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_WEBVIEW,
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_MRAID_DIALOG
        )

        AdSdk.MAX -> PrebidMediationRefIdParams(
            ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_WEBVIEW,
            ReflectionId.PREBID_MAX_INTERSTITIAL_MRAID_DIALOG
        )

        else -> PrebidMediationRefIdParams()
    }

    /**
     * VAST adds an ExoPlayer ID alongside the WebView and dialog IDs, again only for ADMOB and
     * MAX.
     */
    fun buildVastConfig(params: AdNetworkParams) = when (params.mediatorExtraData.platform ?: params.mediatorExtraData.getMediatorSdk()) {
        AdSdk.ADMOB -> PrebidMediationRefIdParams(
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_WEBVIEW,
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_DIALOG,
            ReflectionId.PREBID_ADMOB_INTERSTITIAL_VAST_EXOPLAYER
        )

        AdSdk.MAX -> PrebidMediationRefIdParams(
            ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_WEBVIEW,
            ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_DIALOG,
            ReflectionId.PREBID_MAX_INTERSTITIAL_VAST_EXOPLAYER
        )

        else -> PrebidMediationRefIdParams()
    }
}
