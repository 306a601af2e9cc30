/*
 * Adapts a Prebid interstitial VAST ad for the SDK's monitoring. Construction builds interstitial
 * features with a player-config factory and starts loading the ad right away. On load, the adapter
 * finds the ad's WebView by reflection and attaches it to the blocker. On display, it finds the
 * InterstitialVideo dialog and publishes player-ready and dialog-displayed events. It keeps two
 * VastDelegate instances: the one serving config is released when the ad closes, and the other is
 * released in release().
 */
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
) : AdNetworkBase(
    adNetworkParams,
    FeatureManager(buildFeaturesParams(adNetworkParams, reflectionIdParams)),
    false
), AdAdapterCallback {

    private val playerConfigProvider = VastDelegate(adNetworkParams)

    private val playerHelper = VastDelegate(adNetworkParams)

    init {
        // Kotlin runs property initializers and init blocks in source order, so both delegates
        // already exist when loading starts.
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, AdFormatType.INTERSTITIAL_VAST, DefaultDataEnricher())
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
        releaseConfigHelper()
    }


    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdLoaded(mediationAdObject: Any?) {
        super.onAdLoaded(mediationAdObject)

        // No WebView is attached when the config has no wv entry or reflection finds nothing.
        getPrebidConfig().wv?.let { configData ->
            ReflectionUtils.find(
                reflectionIdParams.webViewRefId,
                WebView::class.java,
                mediationAdObject,
                configData.vastMD,
            )?.let { blocker.attachWebView(it as WebView) }
        }
    }

    override fun bindAd(mediationAdObject: Any?, adInfo: AdInfo) {
        val adConfig = adNetworkParams.adData
        // ad stays null when adData is null. Otherwise the extractor is cast to
        // PrebidDataExtractor, and any other type throws ClassCastException.
        ad = adConfig?.let {
            val ad = adNetworkParams.metaDataExtractor as PrebidDataExtractor
            PrebidBannerAdData(it, ad, adInfo, AdFormatType.INTERSTITIAL_VAST)
        }

    }

    override fun onAdDisplayed(mediationAdObject: Any?) {
        super.onAdDisplayed(mediationAdObject)

        // The class is checked by name first, so InterstitialVideo is only referenced when
        // Prebid's rendering class is on the classpath.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            getPrebidConfig().aDialog?.let { playerConfig ->
                ReflectionUtils.find(
                    reflectionIdParams.androidDialogRefId,
                    InterstitialVideo::class.java,
                    mediationAdObject,
                    playerConfig.vastMD
                ).let {
                    // A null reflection result passes through and is reported as a warning in
                    // onVideoReady.
                    onVideoReady(this, playerConfig, it as InterstitialVideo?)
                }
            }
        }
    }

    override fun release() {
        super.release()
        releaseVideoHelper()
    }

    override fun getPrebidConfig(): PrebidConfig {
        return playerConfigProvider.getConfig()
    }

    fun releaseVideoHelper() = playerHelper.release()

    fun releaseConfigHelper() = playerConfigProvider.release()

    private fun onVideoReady(
        adapter: PrebidVastAdapter,
        config: RefGenericConfigAdNetworksDetails,
        playerDialog: InterstitialVideo?
    ) {
        if (playerDialog == null) {
            Logger2.warn(
                "Can not extract Android Dialog for ${adapter.reflectionIdParams.androidDialogRefId} with MD[${config.vastMD}]",
                showToUser = true
            )
        } else {
            // Both events carry the same dialog, with player data published before the
            // dialog-displayed event.
            adapter.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, playerDialog)
            adapter.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, playerDialog)
        }
    }

    companion object {
        private fun buildFeaturesParams(
            adNetworkParams: AdNetworkParams,
            reflectionIdParams: PrebidMediationRefIdParams
        ): FeaturesParams {
            // Format is fixed to INTERSTITIAL and data type to VAST for every instance. The
            // mediator SDK comes from the ad's mediator extra data, and player config is owned by
            // PREBID.
            return FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.PREBID,
                adFormat = AdFormat.INTERSTITIAL,
                playerMuter = PlayerConfigFactory(
                    PlayerParams(
                        adNetworkParams.mediatorExtraData.getMediatorSdk(),
                        AdFormat.INTERSTITIAL,
                        AdDataType.VAST,
                        adNetworkParams.scope,
                        reflectionIdParams.exoPlayerRefId,
                        playerConfigOwner = PlayerConfigOwner.PREBID
                    )
                )
            )
        }
    }
}
