package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

class PrebidInterstitialAdNetwork(adNetworkParams: AdNetworkParams) : PrebidAdNetworkBase(
    adNetworkParams,
    AdConfig(AdConfigParams(adNetworkParams.mediationUnitId, adNetworkParams.unitParams, AdSdk.PREBID, AdFormat.INTERSTITIAL)),
    false
) {
    private var prebidConfig: PrebidInterstitialConfig? = null
    private val displayHelper = AdDisplayController(adNetworkParams)


    /**
     * The config is loaded before initAdNetwork so later callbacks can read prebidConfig.
     */
    init {
        loadPrebidConfig()
        initAdNetwork(adNetworkParams.placementId, adNetworkParams.adListener, null, AdNetworkInitOptions())
    }

    override fun initVerifier(ad: Any?, methodEnter: AdDataHolder?) {
        val fixedBidding = FixedBiddingHolder(ad)
        val metaDataExtractor = adConfig.metaDataExtractor as PrebidDataExtractor
        adData = PrebidBannerAdData(fixedBidding, metaDataExtractor, methodEnter)
    }

    override fun reload() {
        super.reload()
        // Reloading re-reads the config, so the listener bindings that follow use current details.
        loadPrebidConfig()
    }


    fun loadPrebidConfig() {
        // The cast throws if the config manager returns another type or null for this format.
        prebidConfig = ConfigManager.getAdNetworkConfig(AdSdk.PREBID, AdFormat.INTERSTITIAL) as PrebidInterstitialConfig
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The web view listener is bound only when the config supplies web view details; otherwise
        // no web view callback is registered.
        val bindListenerParams = prebidConfig?.webViewDetails()
        if (bindListenerParams != null) {
            ReflectionUtils.bindListener(
                AndroidAdWebViewType.PREBID_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                ad,
                bindListenerParams.md,
                target::onWebViewLoaded
            )
        }
    }

    override fun registerDialogListener(ad: Any?) {
        super.registerDialogListener(ad)
        // The class check runs first, so the dialog binding is skipped when that Prebid class is
        // not present at runtime.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            val bindListenerParams = prebidConfig?.dialogDetails()
            if (bindListenerParams != null) {
                ReflectionUtils.bindListener(
                    AndroidAdWebViewType.PREBID_INTERSTITIAL_MRAID_DIALOG,
                    AdInterstitialDialog::class.java,
                    ad,
                    bindListenerParams.md,
                ) { dialog ->
                    onDialogDisplayed(this, dialog)
                }
            }
        }
    }

    override fun onRelease() {
        super.onRelease()
        releaseDisplay()
    }

    override fun releaseDisplay() {
        displayHelper.release()
    }

    companion object {
        private fun onDialogDisplayed(
            adNetwork: PrebidInterstitialAdNetwork,
            dialog: AdInterstitialDialog?,
        ) {
            // A null dialog is dropped, so ON_AD_DIALOG_DISPLAYED is only published with a real
            // dialog.
            if (dialog == null) return
            adNetwork.eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, dialog)
        }
    }

}
