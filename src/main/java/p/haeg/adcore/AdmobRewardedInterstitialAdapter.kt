/*
 * Adapts an AdMob rewarded interstitial to the shared ad-network pipeline. The constructor wires a
 * FeatureManager with a reflection-based player muter, reads the config and starts loading the ad.
 * A loaded ad is wrapped in an AdmobRewardedJsonSession, and its view is queued for extraction
 * using method details from the config. On display, the code either starts an ExoPlayer poller or
 * attaches the current AdActivity to the session. bindAd, onAdLoaded and onAdDisplayed all read
 * the rewardedConfig field, which is refreshed from the registry at construction and on pause.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.google.android.gms.ads.AdActivity

internal class AdmobRewardedInterstitialAdapter(
    adNetworkParams: AdNetworkParams
) : AdNetworkBase(
    adNetworkParams,
    FeatureManager(
        FeaturesParams(
            eventBus = adNetworkParams.eventBus,
            coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.ADMOB, adFormat = AdFormat.REWARDED_INTERSTITIAL,
            displayActivityClassName = "com.google.android.gms.ads.AdActivity",
            playerMuter = ReflectionRefWrapper(
                PlayerParams(
                    adSdk = AdSdk.ADMOB,
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    coroutineScope = adNetworkParams.scope,
                    reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    sharedPrefKeyForStats = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    ) , false
) {
    /**
     * Null until refreshConfig runs; the registry result is cast with a hard as, so a config of
     * another type throws ClassCastException instead of leaving null.
     */
    private var rewardedConfig: RewardedInterstitialConfig? = null

    init {
        // Runs before loadAd, so rewardedConfig is already set if loading leads to bindAd or
        // onAdLoaded.
        refreshConfig()
        loadAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            AdFormatType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }


    override fun bindAd(adObject: Any?, adInfo: AdInfo?) {
        ad = AdmobRewardedJsonSession(
            adObject, adInfo, rewardedConfig, ReflectionId.ADMOB_REWARDED_INTERSTITIAL_JSON
        )
    }

    /**
     * Re-reads the config, then clones the session's report; the cast needs ad to be the
     * AdmobRewardedJsonSession set by bindAd.
     */
    override fun pause() {
        refreshConfig()
        (ad as AdmobRewardedJsonSession).cloneReport()
    }

    private fun refreshConfig() {
        rewardedConfig = AdNetworkRegistry.getInstance().getAdNetworkConfig(
            sdkName = AdSdk.ADMOB,
            adFormat = AdFormat.REWARDED_INTERSTITIAL
        ) as RewardedInterstitialConfig
    }

    override fun onAdLoaded(view: Any?) {
        super.onAdLoaded(view)
        // The method details come from webViewDetails for the ad's mediation SDK, looked up under
        // the REWARDED format, not REWARDED_INTERSTITIAL.
        val mdAndClassChain =
            rewardedConfig!!.webViewDetails.getActualMd(ad.getMediationSdk(), AdFormat.REWARDED)
        // Extraction needs a view; with a null view the method ends after the super call and the
        // md lookup.
        view ?: return
        cache.startExtraction(ExtractionRequest(adNetworkParams.scope, ReflectionId.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            view, mdAndClassChain, blocker, javaClass, "onAdLoaded"))
    }


    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // The whole block is skipped when the AdActivity class is absent, since the is-check below
        // references that class.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            val rootView = ActivityTracker.currentActivity()
            var exoPlayerHolderFound = false
            // When the config has an activity poller, an ExoPlayerMetaExtractor polls the current
            // activity instead of the activity being attached here; the flag records that this
            // path ran.
            rewardedConfig?.activityDynamicPoller?.let { playerCfg ->
                val mapCfg: RewardedInterstitialConfig? = rewardedConfig
                val dpDetails = mapCfg?.exoplayerDynamicPoller
                val adDetails: RefGenericConfigAdNetworksDetails? = rewardedConfig?.genericDetails
                exoPlayerHolderFound = true
                val poller = ExoPlayerMetaExtractor(
                    activityDynamicPoller = playerCfg,
                    exoplayerPollerConfig = dpDetails,
                    genericConfig = adDetails,
                    coroutineScope = adNetworkParams.scope,
                    eventBus = eventBus,
                    metaDataBridge = ad,
                )
                poller.startPolling(rootView, "y0_activity", "y0_exoplayer")
            }

            // Fallback for configs without an activity poller: the activity is attached to the
            // session and published on the event bus only when it is an AdActivity.
            if (!exoPlayerHolderFound && rootView is AdActivity) {
                ad.onActivityAttached(rootView)
                eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, rootView)
            }
        }
    }
}
