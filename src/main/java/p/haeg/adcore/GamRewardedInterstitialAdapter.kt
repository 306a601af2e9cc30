package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class GamRewardedInterstitialAdapter(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(
        adNetworkParams,
        AdConfig(
            AdConfigParams(
                adNetworkParams.getAdDetails(),
                adNetworkParams.getModules(),
                AdSdk.GAM,
                AdFormat.REWARDED_INTERSTITIAL,
                "com.google.android.gms.ads.AdActivity",
                playerParams = ReflectionRefWrapper(
                    PlayerParams(
                        AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL,
                        modules = adNetworkParams.getModules(),
                        reflectionId = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK,
                        methodName = ReflectionId.GAM_REWARDED_INTERSTITIAL_AUDIO_TRACK.toString()
                    )
                )
            )
        ),
        false
    ) {

    private var rewardedConfig: GamRewardedConfig? = null

    init {
        // Must run before loadAd so the config is set when initMetaDataBridge reads it during
        // loading.
        loadRewardedConfig()
        loadAd(adNetworkParams.getAd(), adNetworkParams.getListener(), AdFormatType.REWARDED_INTERSTITIAL_AD_HTML, null)
    }

    override fun initMetaDataBridge(adObject: Any, jsBridgeAdDataHolder: AdDataHolder) {
        metaDataBridge = JsMetaDataWrapper(
            adObject, jsBridgeAdDataHolder, rewardedConfig,
            AdFormat.REWARDED_INTERSTITIAL, ReflectionId.GAM_REWARDED_INTERSTITIAL_JSON
        )
    }

    override fun reloadAd() {
        // Refreshes the config first so the reloaded bridge and later WebView lookups use the
        // current values.
        loadRewardedConfig()
        metaDataBridge.reload()
    }

    private fun loadRewardedConfig() {
        // The cast is unchecked for type: a config of another class throws ClassCastException, yet
        // a null result also fails the non-null cast.
        rewardedConfig =
            ConfigManager
                .getInstance()
                .getAdNetworkConfig(AdSdk.GAM, AdFormat.REWARDED_INTERSTITIAL) as GamRewardedConfig
    }

    override fun onAdLoaded(adView: Any?) {
        super.onAdLoaded(adView)

        // The lookup asks for REWARDED, not REWARDED_INTERSTITIAL, when picking the md from the
        // WebView details.
        ViewExtractor.extract(
            ReflectionId.GAM_REWARDED_INTERSTITIAL_WEBVIEW,
            WebView::class.java,
            adObject = adView,
            md = rewardedConfig?.getWebViewDetails()?.getActualMd(metaDataBridge.getMediationSdk(), AdFormat.REWARDED),
        ) { onWebViewReady(it) }
    }

    private fun onWebViewReady(adView: WebView) {
        webViewHandler.attachWebView(adView)
    }

    override fun extractActivityMetaData(adObject: Any?) {
        super.extractActivityMetaData(adObject)
        // Skips the ExoPlayer lookup when the Google ads activity class is absent from the app.
        if (AdUtils.isClassAvailable("com.google.android.gms.ads.AdActivity")) {
            // With no config or no activity poller the chain yields null and extract is never
            // called.
            rewardedConfig?.run {
                // The extractor only runs when an activity poller is configured
                activityDynamicPoller?.let { activityPoller ->
                    ExoPlayerMetaExtractor(
                        activityPoller,
                        exoplayerDynamicPoller,
                        genericDetails,
                        scopeHolder.coroutineScope,
                        eventBus,
                        metaDataBridge
                    )
                }
            }?.extract(ActivityUtils.currentActivity(), "t7_activity", "t7_exoplayer")
        }
    }
}
