package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class RewardedVastAdNetwork(
    adNetworkParams: AdNetworkParams,
    private val reflectionParams: PrebidMediationRefIdParams
) : BaseAdNetwork(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.coroutineScope,
            AdSdk.PREBID,
            AdFormat.REWARDED,
            playerConfigFactory = PlayerConfigFactory(
                PlayerParams(
                    adNetworkParams.mediatorExtraData.mediatorSdk,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.coroutineScope,
                    reflectionParams.exoPlayerRefId,
                    owner = PlayerConfigOwner.PREBID
                )
            )
        )
    )
), PrebidAdapterInterface {

    /**
     * All player and config lookups go through this delegate, and resetDelegate clears it.
     */
    private val delegate = VastDelegate(adNetworkParams)

    /**
     * Runs after the delegate is assigned, so any callback from initialize can already reach it.
     */
    init {
        initialize(adNetworkParams.adSdk, adNetworkParams.mediatorExtraData, null)
    }

    /**
     * Read again on every access, so a config replaced in the delegate is seen at once.
     */
    override val adState: PrebidConfig
        get() = delegate.getConfig()

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun resetDelegate() {
        delegate.clear()
    }

    /**
     * Rewarded VAST ads are never held back waiting for verification.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun destroy() {
        // The base teardown runs first, and the delegate is cleared only after it.
        super.destroy()
        resetDelegate()
    }

    override fun initVastAdapter(adObject: Any, adInfoInstance: AdInfo) {
        // With no adConfig, prebidBannerAdData becomes null and no metadata is collected for this
        // ad.
        prebidBannerAdData = adNetworkParams.adConfig?.let {
            PrebidBannerAdData(
                it, MetaDataExtractor(
                    adNetworkParams
                ), adInfoInstance, AdFormatType.REWARDED_AD_VAST
            )
        }
    }

    override fun onAdLoaded(vastAdObject: Any) {
        super.onAdLoaded(vastAdObject)
        // Without vastDetails no WebView is looked up, and onWebViewReady is never called.
        adState.vastDetails?.let {
            ReflectionUtils.findAndInvoke(
                reflectionParams.webViewRefId, WebView::class.java, vastAdObject,
                it.vastMD
            ) { webView ->
                callbackTarget.onWebViewReady(webView as WebView)
            }
        }
    }

    override fun showAd(vastAdObject: Any) {
        // The config is set before ON_AD_DISPLAYED is dispatched, so listeners see the mediator's
        // config.
        setAdConfig(adNetworkParams.mediatorExtraData.adConfig)

        internalEventsBridge.dispatch(AdEvent.ON_AD_DISPLAYED, vastAdObject)
        // The check keeps the InterstitialVideo class from being loaded when Prebid's rendering
        // module is missing.
        if (Utilities.hasClass("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            adState.videoDetails?.let {
                ReflectionUtils.findAndInvoke(
                    reflectionParams.androidDialogRefId, InterstitialVideo::class.java, vastAdObject,
                    it.vastMD
                ) { interstitialVideo ->
                    interstitialVideo ?: run {
                        Logger.printDataWithDebug(
                            "Can not extract Android Dialog for ${reflectionParams.androidDialogRefId} with MD[${it.vastMD}]",
                            true
                        )
                        // Without a dialog, neither player-data nor dialog events are sent, only
                        // the debug log.
                        return@findAndInvoke
                    }
                    // Player data is dispatched before the dialog-displayed event, in that order.
                    internalEventsBridge.dispatch(AdEvent.ON_AD_PLAYER_DATA_READY, interstitialVideo)
                    internalEventsBridge.dispatch(AdEvent.ON_AD_DIALOG_DISPLAYED, interstitialVideo)
                }
            }
        }
    }


}
