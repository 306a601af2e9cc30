/*
 * Adapts GAM rewarded interstitial ads. Construction builds a FeatureManager with a
 * reflection-based player muter, reads the rewarded config from the registry and starts loading.
 * Later callbacks drive the rest: bindAd wraps the ad in a JSON session, onAdLoaded starts a
 * WebView extraction, and onAdDisplayed may poll the ad activity for ExoPlayer metadata. pause
 * rereads the config and clones the session's report. The rewarded config is the state all of them
 * share, and it may be null at any point.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class GamRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(
        adNetworkParams,
        FeatureManager(
            FeaturesParams(
                adNetworkParams.eventBus,
                adNetworkParams.scope,
                AdSdk.GAM,
                AdFormat.REWARDED_INTERSTITIAL,
                "com.google.android.gms.ads.AdActivity",
                playerMuter = ReflectionRefWrapper(
                    PlayerParams(
                        AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL,
                        coroutineScope = adNetworkParams.scope,
                        reflectionId = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                        sharedPrefKeyForStats = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                    )
                )
            )
        ),
        false
    ) {

    private var rewardedConfig: RewardedInterstitialConfig? = null

    init {
        // Must run before loadAd so the config is set when bindAd reads it during
        // loading.
        loadRewardedConfig()
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, AdFormatType.REWARDED_INTERSTITIAL_AD_HTML, null)
    }

    override fun bindAd(adObject: Any?, jsBridgeAdDataHolder: AdInfo) {
        // The session gets whatever config is current at bind time, which is null if none was
        // found.
        ad = AdmobRewardedJsonSession(
            adObject, jsBridgeAdDataHolder, rewardedConfig,
            ReflectionId.GAM_REWARDED_INTERSTITIAL_JSON
        )
    }

    override fun pause() {
        // The config is reread first. The cast then relies on bindAd having set ad to an
        // AdmobRewardedJsonSession, and any other type makes it throw.
        loadRewardedConfig()
        (ad as AdmobRewardedJsonSession).cloneReport()
    }

    private fun loadRewardedConfig() {
        // The cast is unchecked for type: a config of another class throws ClassCastException, while
        // a null result is kept as null.
        rewardedConfig =
            AdNetworkRegistry
                .getInstance()
                .getAdNetworkConfig(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as RewardedInterstitialConfig?
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)

        // A null adView returns from onAdLoaded before any request is built. The tag is what
        // getActualMd gives for the mediation SDK under the REWARDED format, and it falls back to
        // 5 when the config or its WebView details are missing.
        cache.startExtraction(ExtractionRequest(
            adNetworkParams.scope, ReflectionId.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            adView ?: return,
            rewardedConfig?.webViewDetails?.getActualMd(ad.getMediationSdk(), AdFormat.REWARDED) ?: 5,
            blocker, javaClass, "onAdLoaded"))
    }

    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // The player metadata work is skipped entirely when the GAM ad activity class is not on
        // the classpath.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            // With a null config, the chain yields null as well, and startPolling is never called.
            rewardedConfig?.run {
                // The extractor only runs when an activity poller is configured
                activityDynamicPoller?.let { activityPoller ->
                    ExoPlayerMetaExtractor(
                        activityPoller,
                        exoplayerDynamicPoller,
                        genericDetails,
                        adNetworkParams.scope,
                        eventBus,
                        ad
                    )
                }
            }?.startPolling(ActivityTracker.currentActivity(), "t7_activity", "t7_exoplayer")
        }
    }
}
