/*
 * Adapter for IronSource interstitials that loads the ad at construction and reports it as not
 * verified until display. On display it takes the current activity as IronSource's controller
 * activity and looks for the ad WebView in the window's view tree, or by reflection if that finds
 * none. It then attaches the blocker and watches the page's URLs, and a blocked domain closes the
 * activity. networkConfig is shared by these lookups and is read again from the registry at
 * construction and on each pause.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.ironsource.sdk.controller.ControllerActivity

class IronSourceInterstitialAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams,
        FeatureManager(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
                adSdk = AdSdk.IRONSOURCE,
                adFormat = AdFormat.INTERSTITIAL,
                displayActivityClassName = "com.ironsource.sdk.controller.ControllerActivity",
                false,
                null,
            ),
        ),
    false,
) {

    /**
     * lateinit: any read before refreshNetworkConfig has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var networkConfig: AdFormatConfig

    private fun refreshNetworkConfig() {
        networkConfig =
            AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.IRONSOURCE, AdFormat.INTERSTITIAL)
                as AdFormatConfig
    }

    /**
     * The config is loaded first, so networkConfig is assigned before loadAd runs and before
     * bindAd or the WebView lookups can read it.
     */
    init {
        refreshNetworkConfig()
        loadAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            null,
        )
    }

    override fun bindAd(ad: Any?, bidResponse: AdInfo) {
        this.ad = IronSourceAd(ad, bidResponse, networkConfig)
    }

    override fun pause() {
        refreshNetworkConfig()
    }

    override fun getVerificationStatus(): VerificationStatus =
        VerificationStatus.DO_NOT_WAIT

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // If adEventsHolder is null, nothing here is evaluated. If getAd() returns null, the elvis
        // returns from onAdLoaded before onAdNotVerified is called.
        adNetworkParams.adEventsHolder?.onAdNotVerified(
            adNetworkParams.mediatorExtraData.getAd() ?: return,
            AdFormat.INTERSTITIAL,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            AdSdk.IRONSOURCE.id,
            AdSdk.IRONSOURCE.name,
            System.currentTimeMillis(),
        )
    }

    override fun onAdDisplayed(ad: Any?) {
        super.onAdDisplayed(ad)
        // This check comes before the cast below, which needs ControllerActivity to be loadable.
        if (!ClassUtils.isClassAvailable("com.ironsource.sdk.controller.ControllerActivity")) {
            return
        }
        val lastInterstitialActivity = ActivityTracker.currentActivity() as ControllerActivity?
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, lastInterstitialActivity)
        lastInterstitialActivity ?: return
        this.ad?.onActivityAttached(lastInterstitialActivity)
        val webView =
            WebViewUtils.findWebView(lastInterstitialActivity.window.decorView.rootView)
        if (webView != null) {
            verifyAdView(webView, lastInterstitialActivity)
        } else {
            waitForWebView(lastInterstitialActivity)
        }
    }

    /**
     * Runs one reflective search of the activity, using the md that webViewConfig picks for this
     * ad's unit id. Verification starts only when the search returns a WebView.
     */
    private fun waitForWebView(lastInterstitialActivity: ControllerActivity) {
        ReflectionUtils.find(
            ReflectionId.IRONSOURCE_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            lastInterstitialActivity,
            networkConfig.webViewConfig
                .getActualMd(ad?.getAdUnitId(), AdFormat.INTERSTITIAL),
        )?.let { webView ->
            verifyAdView(webView as WebView, lastInterstitialActivity)
        }
    }

    private fun verifyAdView(
        webView: WebView,
        lastInterstitialActivity: ControllerActivity,
    ) {
        blocker.attachWebView(webView)
        // When any observed URL matches a blocked domain, the activity is finished on the main
        // thread, which closes the interstitial.
        UrlExtractor.observe(lastInterstitialActivity.window.decorView, networkConfig.webViewConfig.md) { urls ->
            if (isDomainBlocked(urls)) ClassUtils.postToMainThread(lastInterstitialActivity::finish)
        }
    }
}
