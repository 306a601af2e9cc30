package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

class PrebidVastAdapter(
    adNetworkParams: AdNetworkParams,
    private val reflectionIdParams: PrebidMediationRefIdParams
) : BaseAdNetwork(
    adNetworkParams,
    FeatureManager(buildFeaturesParams(adNetworkParams, reflectionIdParams))
), PrebidAdapterInterface {

    private val playerConfigProvider = VastDelegate(adNetworkParams)

    private val playerHelper = AdDisplayController(adNetworkParams)

    init {
        // Attaches params at construction so the base class has ad network and mediator data
        // before any callback arrives.
        attachParams(adNetworkParams.adNetworkData, adNetworkParams.mediatorExtraData, null)
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ) = playerConfigProvider.getPlayerConfig(
        adDataType,
        playerConfigOwner
    )

    override fun onAdClosed() {
        super.onAdClosed()
        // Releases the player config provider on close; the display controller is released
        // separately in release.
        releaseConfigHelper()
    }


    override fun getVerificationStatus(): VerificationStatus {
        // Verification does not block; the ad is not held back waiting for a result.
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(mediationAdObject: Any?) {
        super.onAdLoaded(mediationAdObject)

        // Only when webview details are configured: looks up the WebView by reflection on the
        // loaded ad object, using vastMD as the fallback, and hands it to the webview listener.
        getPlayerDataSource().webViewDetails?.let { configData ->
            ReflectionUtils.invokeWithCallback(
                reflectionId = reflectionIdParams.webViewRefId,
                expectedClassType = WebView::class.java,
                instanceObject = mediationAdObject,
                fallbackValue = configData.vastMD,
                webViewListener::onWebViewReady
            )
        }
    }

    override fun updatePlayerData(mediationAdObject: Any?, adInfo: AdInfo) {
        val adConfig = adContext.inAppBidding
        inAppBiddingAdData = adConfig?.let {
            // Assumes the metadata extractor is a PrebidMetaDataExtractor whenever bidding data
            // exists; another type throws a cast exception.
            val ad = adContext.metaDataExtractor as PrebidMetaDataExtractor
            PrebidBannerAdData(it, ad, adInfo, AdFormatType.INTERSTITIAL_VAST)
        }

    }

    override fun handleAdDisplayed(mediationAdObject: Any?) {
        setDisplayedData(adContext.adUnitData.displayedData)
        eventBus.post(AdEvent.ON_AD_DISPLAYED, mediationAdObject)

        // Checks by name first so the reflective lookup is skipped when the Prebid interstitial
        // video class is not on the classpath.
        if (isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            getPlayerDataSource().videoDetails?.let { playerConfig ->
                ReflectionUtils.invokeWithCallback(
                    reflectionId = reflectionIdParams.dialogRefId,
                    expectedClassType = InterstitialVideo::class.java,
                    instanceObject = mediationAdObject,
                    fallbackValue = playerConfig.vastMD
                ) {
                    onVideoReady(this, playerConfig, it)
                }
            }
        }
    }

    override fun release() {
        super.release()
        releaseVideoHelper()
    }

    override fun getPlayerDataSource(): PrebidConfig {
        return playerConfigProvider.playerDataSource
    }

    fun releaseVideoHelper() = playerHelper.release()

    fun releaseConfigHelper() = playerConfigProvider.release()

    private fun onVideoReady(
        adapter: PrebidVastAdapter,
        config: RefGenericConfigAdNetworksDetails,
        playerDialog: InterstitialVideo?
    ) {
        // A null dialog is logged to the server and no player events are posted.
        if (playerDialog == null) {
            logWarning(
                "Can not extract Android Dialog for ${adapter.reflectionIdParams.dialogRefId} with MD[${config.vastMD}]",
                logToServer = true
            )
        } else {
            // Player data ready is posted before dialog displayed, so listeners see the data
            // first.
            adapter.eventBus.post(AdEvent.ON_AD_PLAYER_DATA_READY, playerDialog)
            adapter.eventBus.post(AdEvent.ON_AD_DIALOG_DISPLAYED, playerDialog)
        }
    }

    companion object {
        private fun buildFeaturesParams(
            adNetworkParams: AdNetworkParams,
            reflectionIdParams: PrebidMediationRefIdParams
        ): FeaturesParams {
            // Format is fixed to interstitial and data type to VAST, whatever the mediator's own
            // format.
            return FeaturesParams(
                internalEventsBridge = adNetworkParams.internalEventsBridge,
                loaderScope = adNetworkParams.coroutineScope,
                mediationNetwork = AdSdk.PREBID,
                formatType = AdFormat.INTERSTITIAL,
                playerConfigFactory = PlayerConfigFactory(
                    PlayerParams(
                        adNetworkParams.mediatorExtraData.mediatorSdk,
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.coroutineScope,
                        reflectionIdParams.playerRefId,
                        playerConfigOwner = PlayerConfigOwner.PREBID
                    )
                )
            )
        }
    }
}
