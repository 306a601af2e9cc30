/*
 * Connects AdColony rewarded ads to the shared ad-network base. At construction it reads the
 * AdColony rewarded config from the registry and then starts loading, so the config is ready
 * before any callback that reads it. When the ad loads, it reports the mediator's ad as not
 * verified, because verification is deferred to display. bindAd wraps the ad object in
 * AdColonyRewardedAdData. On display it attaches the current activity and publishes an event. It
 * then finds an inner object through reflection and polls it for the WebView, which goes to the
 * blocker; if no WebView is found, an extraction failure is reported.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.adcolony.sdk.AdColonyInterstitial
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdColonyRewardedAdapter(adNetworkParams: AdNetworkParams) : AdNetworkBase(adNetworkParams, FeatureManager (FeaturesParams(adNetworkParams.eventBus,adNetworkParams.scope,
    AdSdk.ADCOLONY,
    AdFormat.REWARDED, "com.adcolony.sdk.AdColonyInterstitialActivity")), false) {

    /**
     * Set by loadConfig in init; the cast throws ClassCastException if the registry returns a
     * different config type.
     */
    private lateinit var config: AdColonyRewardedConfig
    /**
     * Set only in bindAd; collectAdData and onAdDisplayed dereference it with !!, so calling them
     * before bindAd throws NullPointerException.
     */
    private var adData: AdColonyRewardedAdData? = null

    init {
        // Must run before loadAd, because bindAd and onAdDisplayed read config.
        loadConfig()
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, null)
    }

    private fun loadConfig() {
        config =
            AdNetworkRegistry.getInstance()
                .getAdNetworkConfig(
                    AdSdk.ADCOLONY,
                    AdFormat.REWARDED,
                ) as AdColonyRewardedConfig
    }

    override fun onAdLoaded(ad: Any?) {
        // Returns without reporting when the mediator extra data holds no ad; otherwise it reports
        // with the current wall-clock time.
        adNetworkParams.adEventsHolder?.onAdNotVerified(
            adNetworkParams.mediatorExtraData.getAd() ?: return,
            AdFormat.REWARDED,
            DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY,
            AdSdk.ADCOLONY.id,
            AdSdk.ADCOLONY.name,
            System.currentTimeMillis()
        )
    }

    override fun bindAd(adObject: Any?, adInfo: AdInfo) {
        // The same wrapper is stored both in the base's ad field and in adData, so collectAdData
        // and onAdDisplayed can use its AdColony-specific methods.
        ad = AdColonyRewardedAdData(
            ReflectionId.ADCOLONY_REWARDED_CID,
            adObject,
            adInfo,
            AdFormat.REWARDED,
            config,
        ).also { adData = it }
    }

    fun collectAdData() {
        adData!!.collectAdData()

    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)

        // The activity is taken at display time, so it is the one showing the ad when this
        // callback runs.
        val currentActivity = ActivityTracker.currentActivity()
        adData!!.onActivityAttached(currentActivity)
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, currentActivity)

        // Finds the AdColonyInterstitial inside adObject using the generic config's md value; the
        // WebView search below starts from this object.
        val objectWithWebViewUUID = ReflectionUtils.find(
            ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
            AdColonyInterstitial::class.java,
            adObject,
            config.genericConfig.md
        )

        if (objectWithWebViewUUID != null) {

            // Start time for the extraction failure report; the reported duration is the time
            // since then.
            val beforeTime = System.currentTimeMillis()

            // Initial delay, timeout and delay multiplier all come from the AdColony rewarded
            // config.
            val pollerConfig = config.pollerConfig

            // Polls for the interstitial's WebView; reports a failure when none is found
            DynamicPoller.create2<Any>(
                PollerConfig(
                    pollerConfig.initialDelayMS,
                    pollerConfig.timeoutMS,
                    pollerConfig.delayMultiplayer,
                    adNetworkParams.scope,
                    primaryKey = "j0",
                    secondaryKey = "Adcolony Webview"
                ), {
                    // Each poll searches the found interstitial for a WebView using the WebView
                    // config's md value.
                    ReflectionUtils.find(
                        ReflectionId.ADCOLONY_REWARDED_WEBVIEW,
                        WebView::class.java,
                        objectWithWebViewUUID,
                        config.webViewConfig.md
                    )
                }) { result ->
                result?.let { blocker.attachWebView(it as WebView) } ?: cache
                    .reportExtractionFailure(
                        objectWithWebViewUUID,
                        config.webViewConfig.md,
                        AdColonyRewardedAdapter::class.java,
                        "onAdDisplayed",
                        System.currentTimeMillis() - beforeTime
                    )
            }
        } else {
            // Without the interstitial object there is nothing to poll, so no WebView is attached
            // and only an error is logged.
            Logger2.logError(
                "AdColonyInterstitial object is null, so we need to check MD...",
                true
            )
        }
    }
}
