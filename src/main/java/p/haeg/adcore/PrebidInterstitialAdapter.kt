/*
 * Handles a Prebid interstitial VAST ad. Its FeatureManager also gets a player config built for
 * PREBID interstitial VAST. The init block reads the interstitial config and starts loadAd as
 * INTERSTITIAL_VAST. On display, the adapter looks up the InterstitialVideo by reflection and
 * publishes player and dialog events on eventBus. release also releases the VastDelegate bridge.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class PrebidInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams,
    FeatureManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL,
            playerMuter = PlayerConfigFactory(
                PlayerParams(
                    AdSdk.PREBID,
                    AdFormat.INTERSTITIAL,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.PREBID_INTERSTITIAL_VAST_EXOPLAYER
                )
            )
        )
    ), false
) {
    @JvmField
    var interstitialConfig: PrebidConfig? = null

    @JvmField
    val eventsBridge = VastDelegate(adNetworkParams)

    init {
        loadConfig()
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, AdFormatType.INTERSTITIAL_VAST, DefaultDataEnricher())
    }

    override fun getVerificationStatus(): VerificationStatus {
        // Always tells the caller not to wait.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun bindAd(ad: Any?, eventListener: AdInfo?) {
        // Unlike the banner adapter, this builds a fresh PrebidMetaExtractor instead of taking one
        // from the params.
        val meta = PrebidMetaExtractor(adNetworkParams)
        this.ad = PrebidBannerAdData(
            FixedBiddingHolder(ad),
            meta,
            eventListener,
            AdFormatType.INTERSTITIAL_VAST,
        )
    }

    override fun pause() {
        // Unlike the banner adapter, super.pause runs before the config is re-read.
        super.pause()
        loadConfig()
    }

    /**
     * ON_AD_DISPLAYED is published before the dialog is looked up.
     */
    override fun onAdDisplayed(ad: Any?) {
        super.onAdDisplayed(ad)
        // The class check stops InterstitialVideo from being referenced when that Prebid class is
        // absent at runtime.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            // Skipped when there is no config or aDialog is null. A null result from find goes on
            // to onVideoReady, which discards it.
            interstitialConfig?.aDialog?.let { details ->
                ReflectionUtils.find(
                    ReflectionId.PREBID_INTERSTITIAL_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    ad,
                    details.vastMD
                ).let { onVideoReady(it as InterstitialVideo?) }
            }
        }
    }

    override fun release() {
        // The base release runs before the bridge is released.
        super.release()
        releaseBridge()
    }

    fun loadConfig() {
        this.interstitialConfig = (AdNetworkRegistry.getInstance()
            .getAdNetworkConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as AdAdapterCallback).getPrebidConfig()
    }

    fun releaseBridge() {
        eventsBridge.release()
    }

    private fun onVideoReady(ad: InterstitialVideo?) {
        // Nothing is published when the video was not found.
        if (ad == null) {
            return
        }
        // Player data is published before the dialog event, and both carry the same
        // InterstitialVideo.
        eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, ad)
        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, ad)
    }

}
