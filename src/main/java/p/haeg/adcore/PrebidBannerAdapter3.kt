package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter3(
    adNetworkParams: AdNetworkParams
) : BaseAdNetwork(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.getEventBus(),
            adNetworkParams.getCoroutineScope(),
            AdSdk.PREBID,
            AdFormat.BANNER
        )
    )
), AdAdapterCallback {

    private val vastHelper = VastDelegate(adNetworkParams)

    init {
        setup(adNetworkParams.getAdSdk(), adNetworkParams.getAdInfo(), null)
    }

    override fun getAdView(): PrebidConfig {
        return vastHelper.getPrebidConfig()
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return vastHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun setMediatorData(adapter: Any?, adInfo: AdInfo?) {
        // Stays null when there is no ad config.
        mediatorData = getAdNetworkParams().getAdConfig()?.run {
            // The cast throws if the params supply any other kind of extractor.
            val metaDataExtractor = getAdNetworkParams().getMetaDataExtractor() as PrebidMetaDataExtractor

            PrebidBannerAdData(
                this,
                metaDataExtractor,
                adInfo,
                AdFormatType.NATIVE_BANNER_AD
            )
        }
    }

    override fun onAdLoaded(adapter: Any?) {
        // The request-resolved adapter takes the place of the given one, both for the base class
        // and for the reflection lookup.
        val bannerAdapter = AdRequestKeyResolver.resolveFromRequest(getAdNetworkParams())
        super.onAdLoaded(bannerAdapter)
        // Stored in a local first, so the callback uses the handler present when the ad loaded.
        val handler = webViewHandler
        // Nothing is looked up when there are no network details.
        getAdView().getAdNetworkDetails()
            ?.apply {
                ReflectionUtils.callReflection(
                    ReflectionId.PREBID_GAM_BANNER_VAST_WEBVIEW,
                    WebView::class.java,
                    bannerAdapter,
                    vastMD
                ) {
                    handler.onWebViewCreated(it as WebView)
                }
            }
    }

    /**
     * Verification is not awaited for this banner.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun processAd(adapter: Any?) {
    }

    /**
     * Releases the VAST helper after the base teardown has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        releaseVast()
    }

    fun releaseVast() {
        vastHelper.release()
    }

}
