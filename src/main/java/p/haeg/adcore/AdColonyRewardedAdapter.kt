package p.haeg.adcore

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Adapter for AdColony rewarded ads; the FeatureManager is bound to the AdColony interstitial
 * activity class name so that activity can be recognised.
 */
class AdColonyRewardedAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase(adNetworkParams, FeatureManager (FeaturesParams(adNetworkParams.getMediationSdk(),adNetworkParams.getAdUnitId(),
    AdSdk.ADCOLONY,
    AdFormat.REWARDED, "com.adcolony.sdk.AdColonyInterstitialActivity")), false) {

    private lateinit var config: AdColonyRewardedConfig

    init {
        // The config must be loaded before anything else runs, since every later step reads the
        // lateinit config field.
        loadConfig()
        setupJavaScriptTracker(adNetworkParams.getAdView(), adNetworkParams.getAdUnit(), null, null)
    }

    private fun loadConfig() {
        config =
            AdNetworkRegistry.getInstance()
                .getAdConfig(
                    AdSdk.ADCOLONY,
                    AdFormat.REWARDED,
                ) as AdColonyRewardedConfig
    }

    /**
     * Loading never verifies the ad here; the listener is told validation is deferred until the ad
     * is displayed.
     */
    override fun onAdLoaded(ad: Any?) {
        getAdNetworkParams().getVerificationListener().onAdNotVerified(
            getAdNetworkParams().getAdUnit().getId(),
            AdFormat.REWARDED,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            AdSdk.ADCOLONY,
            getAdNetworkParams().getAdInfoExtras()
        )
    }

    override fun createAdHolder(adObject: Any?, adInfo: AdInfo?) {
        adData = AdColonyRewardedAdData(
            ReflectionId.ADCOLONY_REWARDED_CID,
            adObject,
            adInfo,
            AdFormat.REWARDED,
            config,
        )
    }

    override fun collectAdData() {
        adData!!.collectAdData()

    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)

        // The activity current at display time is taken as the ad's activity, so this must run on
        // the display callback.
        val currentActivity = ActivityTracker.getCurrentActivity()
        adData!!.onActivityDisplayed(currentActivity)
        getEventListener().onEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity)

        // The WebView is searched for starting from the AdColonyInterstitial found inside the ad
        // object, not from the ad object itself.
        val objectWithWebViewUUID = ReflectionUtils.findObjectOfType(
            AdColonyInterstitial::class.java,
            adObject,
            config.genericConfig.md
        )

        if (objectWithWebViewUUID != null) {

            // Start time for the extraction failure report; the reported duration is the time
            // since then.
            val beforeTime = System.currentTimeMillis()

            val pollerConfig = config.pollerConfig

            // Polls for the interstitial's WebView; reports a failure when none is found
            DynamicPoller.startPolling(
                PollerConfig(
                    pollerConfig.initialDelayMS,
                    pollerConfig.timeoutMS,
                    pollerConfig.delayMultiplayer,
                    getAdNetworkParams().getAdUnitId(),
                    "j0",
                    "Adcolony Webview"
                ), {
                    // Each poll repeats the reflective lookup until a WebView appears or the
                    // configured timeout passes.
                    ReflectionUtils.findObject(
                        ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        objectWithWebViewUUID,
                        config.wv.md
                    )
                }) { result ->
                result?.let { webViewListener.onWebViewFound(it) } ?: getExtractionReporter()
                    .reportExtractionFailure(
                        objectWithWebViewUUID,
                        config.wv.md.toInt(),
                        AdColonyRewardedAdapter::class.java,
                        "onAdDisplayed",
                        System.currentTimeMillis() - beforeTime
                    )
            }
        } else {
            // Without the interstitial object no polling starts, so no WebView is reported for
            // this display.
            Logger2.error(
                "AdColonyInterstitial object is null, so we need to check MD...",
                true
            )
        }
    }
}
