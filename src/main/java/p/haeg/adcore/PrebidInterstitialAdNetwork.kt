/*
 * Adapter for Prebid interstitial ads that reads the Prebid config from the registry and starts
 * loadAd as soon as it is built. Once loaded, reflection finds the MRAID WebView inside the ad
 * through the config's wv entry and attaches it to blocker. Once displayed, it finds the
 * AdInterstitialDialog through aDialog and publishes ON_AD_DIALOG_DISPLAYED on eventBus. pause
 * re-reads the config, and release also releases the VastDelegate.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdNetwork(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams,
    FeatureManager(FeaturesParams(adNetworkParams.eventBus, adNetworkParams.scope, AdSdk.PREBID, AdFormat.INTERSTITIAL)),
    false
) {
    private var prebidConfig: PrebidConfig? = null
    private val displayHelper = VastDelegate(adNetworkParams)


    /**
     * The config is loaded before loadAd so later callbacks can read prebidConfig.
     */
    init {
        loadPrebidConfig()
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, DefaultDataEnricher())
    }

    override fun bindAd(ad: Any?, methodEnter: AdInfo?) {
        val fixedBidding = FixedBiddingHolder(ad)
        val metaDataExtractor = PrebidMetaExtractor(adNetworkParams)
        // The raw ad is wrapped with a bidding holder and a metadata extractor before being stored
        // as this.ad.
        this.ad = PrebidBannerAdData(fixedBidding, metaDataExtractor, methodEnter)
    }

    override fun pause() {
        super.pause()
        // Re-reading here means later load and display handling use the registry's current config.
        loadPrebidConfig()
    }


    fun loadPrebidConfig() {
        // The cast throws if the registry's PREBID interstitial config is null or does not
        // implement AdAdapterCallback.
        prebidConfig = (AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as AdAdapterCallback).getPrebidConfig()
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        val bindListenerParams = prebidConfig?.wv
        // Without a wv entry no lookup is made. A null lookup result attaches nothing.
        if (bindListenerParams != null) {
            (ReflectionUtils.find(
                ReflectionId.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                ad,
                bindListenerParams.md
            ) as WebView?)?.let(blocker::attachWebView)
        }
    }

    override fun onAdDisplayed(ad: Any?) {
        super.onAdDisplayed(ad)
        // The availability check comes before any use of AdInterstitialDialog, so the step is
        // skipped when that Prebid class is absent at runtime.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            val bindListenerParams = prebidConfig?.aDialog
            if (bindListenerParams != null) {
                ReflectionUtils.find(
                    ReflectionId.PREBID_INTERSTITIAL_MRAID_DIALOG,
                    AdInterstitialDialog::class.java,
                    ad,
                    bindListenerParams.md,
                ).let { dialog ->
                    onDialogDisplayed(this, dialog as AdInterstitialDialog?)
                }
            }
        }
    }

    override fun release() {
        super.release()
        releaseDisplay()
    }

    fun releaseDisplay() {
        displayHelper.release()
    }

    companion object {
        @JvmStatic
        fun onDialogDisplayed(
            adNetwork: PrebidInterstitialAdNetwork,
            dialog: AdInterstitialDialog?,
        ) {
            // A dialog that reflection did not find publishes nothing.
            if (dialog == null) return
            adNetwork.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
        }
    }

}
