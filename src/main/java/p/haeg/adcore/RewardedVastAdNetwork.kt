/*
 * Ad network adapter for Prebid rewarded VAST ads. It wires a feature manager for Prebid rewarded
 * ads, including a player muter built from the mediator SDK and the ExoPlayer reflection id, and
 * it starts loading the ad as soon as it is constructed. Config lookups go through a VastDelegate.
 * On load it finds the ad's WebView by reflection and attaches it to the blocker. On display it
 * finds the InterstitialVideo and publishes it on the event bus.
 */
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
) : AdNetworkBase(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.REWARDED,
            playerMuter = PlayerConfigFactory(
                PlayerParams(
                    adNetworkParams.mediatorExtraData.getMediatorSdk(),
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    reflectionParams.exoPlayerRefId,
                    playerConfigOwner = PlayerConfigOwner.PREBID
                )
            )
        )
    ), false
), AdAdapterCallback {

    /**
     * The delegate is declared above the init block, so it is already initialized when loadAd runs
     * during construction.
     */
    private val delegate = VastDelegate(adNetworkParams)

    init {
        // Loading begins inside the constructor, so creating an instance is enough to start the ad
        // pipeline.
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, AdFormatType.REWARDED_AD_VAST, DefaultDataEnricher())
    }

    override fun getPrebidConfig(): PrebidConfig = delegate.getConfig()

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return delegate.getPlayerConfig(adDataType, playerConfigOwner)
    }

    fun resetDelegate() {
        delegate.reset()
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * The base class is released first, and the delegate is reset after it.
     */
    override fun release() {
        super.release()
        resetDelegate()
    }

    override fun bindAd(adObject: Any?, adInfoInstance: AdInfo) {
        // When adNetworkParams has no adData, ad becomes null, and adObject is not used here.
        ad = adNetworkParams.adData?.let {
            PrebidBannerAdData(
                it, MetaDataExtractor(
                    adNetworkParams
                ), adInfoInstance, AdFormatType.REWARDED_AD_VAST
            )
        }
    }

    override fun onAdLoaded(vastAdObject: Any?) {
        super.onAdLoaded(vastAdObject)
        // WebView lookup runs only when the Prebid config has a wv section; its vastMD value is
        // passed to the reflective search on the loaded ad object. If nothing is found, the
        // blocker is not attached.
        getPrebidConfig().wv?.let {
            ReflectionUtils.find(
                reflectionParams.webViewRefId, WebView::class.java, vastAdObject,
                it.vastMD
            )?.let { webView ->
                blocker.attachWebView(webView as WebView)
            }
        }
    }

    override fun onAdDisplayed(vastAdObject: Any?) {
        super.onAdDisplayed(vastAdObject)
        // The class check guards the InterstitialVideo::class reference, so apps without that
        // Prebid class skip dialog handling.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            getPrebidConfig().aDialog?.let {
                ReflectionUtils.find(
                    reflectionParams.androidDialogRefId, InterstitialVideo::class.java, vastAdObject,
                    it.vastMD
                ).let { interstitialVideo ->
                    interstitialVideo ?: run {
                        Logger2.warn(
                            "Can not extract Android Dialog for ${reflectionParams.androidDialogRefId} with MD[${it.vastMD}]",
                            true
                        )
                        return@let
                    }
                    // Both events carry the same InterstitialVideo, and player data ready is
                    // always published before dialog displayed.
                    eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, interstitialVideo)
                    eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, interstitialVideo)
                }
            }
        }
    }


}
