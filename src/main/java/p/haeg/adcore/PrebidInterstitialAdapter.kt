package p.haeg.adcore

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class PrebidInterstitialAdapter(adNetworkParams: AdNetworkParams) : FullscreenAdNetworkBase(
    adNetworkParams,
    FeatureManager(
        FeatureParams(
            adNetworkParams.eventsBridge(),
            adNetworkParams.adInfo(),
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL,
            vastFeature = VastPlayerFeature(
                VastPlayerParams(
                    AdSdk.PREBID,
                    AdFormat.INTERSTITIAL,
                    CreativeType.VAST,
                    adNetworkParams.adInfo(),
                    ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                )
            )
        )
    )
) {
    @JvmField
    var interstitialConfig: PrebidAdNetworkInterstitialConfig? = null

    @JvmField
    val eventsBridge = AdDisplayController(adNetworkParams)

    init {
        loadConfig()
        initialize(adNetworkParams.adObject(), adNetworkParams.qualityListener(), null)
    }

    /**
     * DO_NOT_WAIT means verification is not held until display for this network.
     */
    override fun isAdNetworkDiagnosingOnlyOnDisplay(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun attachMetaExtractor(ad: Any?, eventListener: AdInfo?) {
        val meta = featureManager().metaDataExtractor() as PrebidMetaDataExtractor
        dataProvider = PrebidBannerAdData(
            FixedBiddingHolder(ad),
            meta,
            eventListener,
            AdFormatType.INTERSTITIAL_VAST,
        )
    }

    override fun reset() {
        super.reset()
        loadConfig()
    }

    /**
     * Ad data is refreshed before ON_AD_DISPLAYED is published so listeners see current data.
     */
    override fun onAdDisplayed(ad: Any?) {
        updateAdData(featureManager().adDataHolder().adData())
        eventPublisher().publish(AdEvent.ON_AD_DISPLAYED, ad)
        // InterstitialVideo is only referenced once the class is confirmed present, so apps
        // without that Prebid class skip the lookup.
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            interstitialConfig?.interstitialDetails()?.let { details ->
                ReflectionUtils.findObject(
                    ReflectionId.PREBID_INTERSTITIAL_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    ad,
                    details.vastMD,
                    ::onVideoReady
                )
            }
        }
    }

    override fun destroy() {
        // The base is torn down first, then the display controller is released.
        super.destroy()
        releaseBridge()
    }

    fun loadConfig() {
        this.interstitialConfig = ConfigManager.getInstance()
            .getAdNetworkConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as PrebidAdNetworkInterstitialConfig
    }

    fun releaseBridge() {
        eventsBridge.release()
    }

    private fun onVideoReady(ad: InterstitialVideo?) {
        // A lookup that finds no video publishes nothing.
        if (ad == null) {
            return
        }
        // Player data is published before the dialog-displayed event; listeners may rely on that
        // order.
        eventPublisher().publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad)
        eventPublisher().publish(AdEvent.ON_AD_DIALOG_DISPLAYED, ad)
    }

}
