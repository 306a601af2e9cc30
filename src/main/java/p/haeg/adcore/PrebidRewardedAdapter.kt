/*
 * Handles Prebid rewarded VAST ads. On construction it reads the Prebid rewarded config and starts
 * loading. On load and on display it uses reflection ids from that config to find the ad's WebView
 * and its InterstitialVideo dialog. The WebView goes to the blocker, and the dialog is published
 * on the event bus. The config is read again on pause, so later lookups use the registry's current
 * values.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo

internal class PrebidRewardedAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.REWARDED,
            playerMuter = PlayerConfigFactory(
                PlayerParams(
                    AdSdk.PREBID,
                    AdFormat.REWARDED,
                    AdDataType.VAST,
                    adNetworkParams.scope,
                    ReflectionId.PREBID_REWARDED_VAST_EXOPLAYER
                )
            )
        )
    ), false
) {
    /**
     * Null until loadConfig runs; while it or its wv or aDialog entries are null, the WebView and
     * dialog lookups are skipped.
     */
    private var prebidConfig: PrebidConfig? = null

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    init {
        // Runs before loadAd, so prebidConfig is already read when loading starts.
        loadConfig()
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, AdFormatType.REWARDED_AD_VAST, DefaultDataEnricher())
    }

    override fun onAdLoaded(networkAd: Any?) {
        super.onAdLoaded(networkAd)
        prebidConfig?.wv?.let { config ->
            ReflectionUtils.find(
                ReflectionId.PREBID_REWARDED_VAST_WEBVIEW,
                WebView::class.java,
                networkAd,
                config.vastMD)?.let { instance -> blocker.attachWebView(instance as WebView) }
        }
    }

    override fun bindAd(networkAd: Any?, adInfo: AdInfo?) {
        ad = PrebidBannerAdData(
            FixedBiddingHolder(networkAd), PrebidMetaExtractor(adNetworkParams), adInfo, AdFormatType.REWARDED_AD_VAST
        )
    }

    override fun onAdDisplayed(networkAd: Any?) {
        super.onAdDisplayed(networkAd)

        // Guards the InterstitialVideo reference, so the lookup is skipped when that Prebid class
        // is absent.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.views.interstitial.InterstitialVideo")) {
            prebidConfig?.aDialog?.let { config ->
                ReflectionUtils.find(
                    ReflectionId.PREBID_REWARDED_VAST_DIALOG,
                    InterstitialVideo::class.java,
                    networkAd,
                    config.vastMD).let { response ->
                            notifyVideoReady(this@PrebidRewardedAdapter, response as InterstitialVideo?)
                    }
            }
        }
    }

    override fun pause() {
        super.pause()
        loadConfig()
    }

    private fun loadConfig() {
        prebidConfig =
            (AdNetworkRegistry.getInstance()
                .getAdNetworkConfig(AdSdk.PREBID, AdFormat.REWARDED) as AdAdapterCallback).getPrebidConfig()
    }

    companion object {
        fun notifyVideoReady(
            adapter: PrebidRewardedAdapter,
            response: InterstitialVideo?
        ) {
            // A null response publishes nothing; otherwise both events carry the same dialog
            // object, player data ready first and dialog displayed second.
            response?.let {
                adapter.eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, it)
                adapter.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, it)
            }
        }
    }

}
