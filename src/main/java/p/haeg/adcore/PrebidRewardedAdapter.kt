package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

/**
 * The adapter is set up for Prebid rewarded VAST, and its player config is keyed to the ExoPlayer
 * reflection id for this format.
 */
internal class PrebidRewardedAdapter(adNetworkParams: AdNetworkParams) : BaseAdNetwork(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.getAdContext(),
            adNetworkParams.getAdConfig(),
            AdSdk.PREBID,
            AdFormat.REWARDED,
            player = PlayerConfigFactory(
                PlayerParams(
                    AdSdk.PREBID,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.getAdConfig(),
                    ReflectionId.PREBID_REWARDED_VAST_EXOPLAYER
                )
            )
        )
    )
) {
    private var prebidConfig: PrebidAdNetworkRewardedConfig? = null

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    init {
        loadConfig()
        // Runs after loadConfig so that prebidConfig is set before the ad holder and hooks use it;
        // a null third argument passes no extra object.
        initAd(adNetworkParams.getAdObject(), adNetworkParams.getAdInfo(), null)
    }

    override fun onAdLoaded(networkAd: Any?) {
        super.onAdLoaded(networkAd)
        // The WebView lookup happens only when the rewarded config has WebView details; when they
        // are absent, no observer is attached.
        prebidConfig?.getWebViewDetails()?.let { config ->
            ReflectionUtils.findObjectWithCallback(
                ReflectionId.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                networkAd,
                config.vastMD,
                ReflectionCallback { instance -> webViewObserver.observe(instance as WebView) })
        }
    }

    override fun createAdHolder(networkAd: Any?, adInfo: AdInfo?) {
        adHolder = PrebidBannerAdData(
            FixedBiddingHolder(networkAd), PrebidMetaExtractor(getAdFeatures()), adInfo, AdFormatType.REWARDED_AD_VAST
        )
    }

    override fun onAdShown(networkAd: Any?) {
        setAdContent(getAdFeatures().getContentData().getContent())
        getEventBus().post(AdEvent.ON_AD_DISPLAYED, networkAd)

        // The guard keeps the InterstitialVideo class reference from running when the Prebid
        // rendering class is missing at runtime.
        if (AdUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            prebidConfig?.getDialogDetails()?.let { config ->
                ReflectionUtils.findObjectWithCallback(
                    ReflectionId.PREBID_REWARDED_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    networkAd,
                    config.vastMD,
                    object : ReflectionCallback<InterstitialVideo> {
                        override fun run(response: InterstitialVideo?) {
                            notifyVideoReady(this@PrebidRewardedAdapter, response)
                        }
                    })
            }
        }
    }

    override fun onReset() {
        super.onReset()
        // After a reset, the config is read again from the registry so that the next ad uses the
        // current settings.
        loadConfig()
    }

    private fun loadConfig() {
        prebidConfig =
            AdNetworkRegistry.getInstance()
                .getConfig(AdSdk.PREBID, AdFormat.REWARDED) as PrebidAdNetworkRewardedConfig
    }

    companion object {
        fun notifyVideoReady(
            adapter: PrebidRewardedAdapter,
            response: InterstitialVideo?
        ) {
            // When no dialog is found, nothing is posted; player-data-ready is always posted
            // before dialog-displayed.
            response?.let {
                adapter.getEventBus().post(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                adapter.getEventBus().post(AdEvent.ON_AD_DIALOG_DISPLAYED, it)
            }
        }
    }

}
