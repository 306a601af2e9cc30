package p.haeg.adcore

import android.webkit.WebView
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
            eventBus = adNetworkParams.getEventBus(),
            coroutineScope = adNetworkParams.getScope(),
            adNetworkName = AdSdk.ADMOB, adFormat = AdFormat.REWARDED_INTERSTITIAL,
            showActivityName = "com.google.android.gms.ads.AdActivity",
            audioTrackReflection = ReflectionRefWrapper(
                PlayerParams(
                    adSdk = AdSdk.ADMOB,
                    adFormat = AdFormat.REWARDED_INTERSTITIAL,
                    coroutineScope = adNetworkParams.getScope(),
                    reflectionId = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                    sharedPrefKeyForStats = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                )
            )
        )
    ), hasBottomFeature = false
) {
    private var rewardedConfig: AdmobRewardedInterstitialConfig? = null

    /**
     * rewardedConfig is set before loadAd because onAdLoaded dereferences it with !!.
     */
    init {
        refreshConfig()
        loadAd(
            adNetworkParams.getAdObject(),
            adNetworkParams.getAdInfo(),
            AdFormatType.REWARDED_INTERSTITIAL_AD_HTML,
            null
        )
    }


    override fun bindAd(adObject: Any?, adInfo: AdInfo?) {
        metaDataBridge = AdmobRewardedJsonSession(
            adObject, adInfo, rewardedConfig, ReflectionId.ADMOB_REWARDED_INTERSTITIAL_JSON
        )
    }

    /**
     * The config is reread before the report is cloned.
     */
    override fun pause() {
        refreshConfig()
        metaDataBridge.cloneReport()
    }

    /**
     * This is a hard cast, so a null or differently typed config from the registry throws here.
     */
    private fun refreshConfig() {
        rewardedConfig = AdNetworkRegistry.getInstance().getConfig(
            sdkName = AdSdk.ADMOB,
            adFormat = AdFormat.REWARDED_INTERSTITIAL
        ) as AdmobRewardedInterstitialConfig
    }

    override fun onAdLoaded(view: Any?) {
        super.onAdLoaded(view)
        // The WebView md is looked up with AdFormat.REWARDED, not REWARDED_INTERSTITIAL.
        val mdAndClassChain =
            rewardedConfig!!.getWebViewConfig().getActualMd(metaDataBridge.getMediationSdk(), AdFormat.REWARDED)
        // Extraction completes asynchronously; the blocker gets the WebView only in the callback.
        ReflectionUtils.extractAsync(
            id = ReflectionId.ADMOB_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            view,
            mdAndClassChain
        ) { webView ->
            blocker.attachWebView(webView)
        }
    }


    override fun onAdDisplayed(adObject: Any?) {
        super.onAdDisplayed(adObject)
        // Nothing here runs unless AdActivity is on the classpath.
        if (ClassUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            val rootView = ActivityTracker.getCurrentActivity()
            var exoPlayerHolderFound = false
            // When ref details exist, ExoPlayer polling is started and the AdActivity branch below
            // is skipped.
            rewardedConfig?.getRefDetails()?.let { playerCfg ->
                val mapCfg: AdmobRewardedInterstitialConfig? = rewardedConfig
                val dpDetails = mapCfg?.getDpDetails()
                val adDetails: RefGenericConfigAdNetworksDetails? = rewardedConfig?.getAdDetails()
                exoPlayerHolderFound = true
                val poller = ExoPlayerMetaExtractor(
                    refConfig = playerCfg,
                    dpConfig = dpDetails,
                    currentAdDetails = adDetails,
                    scope = getAdNetworkParams().getScope(),
                    eventDispatcher = getEventBus(),
                    metaDataBridge = metaDataBridge,
                )
                // rootView is whatever activity is current, which may not be an AdActivity.
                poller.startPolling(rootView, "y0_activity", "y0_exoplayer")
            }

            // Without ref details, the activity is attached and the event published only when the
            // current activity is an AdActivity.
            if (!exoPlayerHolderFound && rootView is AdActivity) {
                metaDataBridge.attachActivity(rootView)
                getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, rootView)
            }
        }
    }
}
