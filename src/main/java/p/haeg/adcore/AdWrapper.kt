package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

internal class AdWrapper(adNetworkParams: AdNetworkParams) :
    AdNetworkBase(adNetworkParams, createFullScreenParams(adNetworkParams)) {

    private var pangleConfig: PangleInterstitialConfig? = null

    /**
     * The config is loaded before verifyAd so that overridden methods reached from it find
     * pangleConfig set.
     */
    init {
        loadPangleConfig()
        verifyAd(
            adNetworkParams.adView, adNetworkParams.mediatorExtraData, null
        )
    }

    override fun initPlayer(ad: Any?, adInfo: AdInfo?) {
        adInfo?.let {
            // With no config, adDataInfo becomes null.
            adDataInfo = pangleConfig?.let {
                val adFormat = AdFormat.INTERSTITIAL
                PangleBannerAdapter2(
                    adInfo = adInfo,
                    adType =  AdFormatType.INTERSTITIAL_AD_JSON,
                    adFormat =  adFormat,
                    extractor = PangleMetaExtractor(config = it,
                        refs = PangleRefIds(
                            dataClass = ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA,
                            placementRef =  ReflectionId.UNCACHEABLE
                        ), adFormat = adFormat
                    )
                )
            }
        }
    }

    /**
     * Reloads the config so the state after a reset uses what the registry currently holds.
     */
    override fun resetState() {
        super.resetState()
        loadPangleConfig()
    }

    companion object {

        fun createFullScreenParams(h: AdNetworkParams): AdConfig {
            return createActivityParams(h)
        }

        fun createActivityParams(h: AdNetworkParams): AdConfig {
            return AdConfig(
                AdConfigParams(
                    eventBus = h.eventBus,
                    coroutineScope = h.coroutineScope,
                    AdSdk.PANGLE,
                    AdFormat.INTERSTITIAL,
                    activityName = "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                    playerParams = createPlayerConfig(h)
                )
            )
        }

        fun createPlayerConfig(h: AdNetworkParams): PlayerConfig {
            return PlayerConfigImpl(
                params = PlayerParams(
                    adNetwork = AdSdk.PANGLE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adType = AdDataType.JSON,
                    scope = h.coroutineScope,
                    playerClassRef = ReflectionId.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                    adNetworkDispatcher = Dispatchers.Default,
                    mainDispatcher = Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD
                )

            )
        }
    }

    val isVastInterstitial: Boolean
        get() = adDataInfo?.getAdType() == AdFormatType.INTERSTITIAL_VAST

    /**
     * The tracker listener is keyed to the ad type before the content is read.
     */
    override fun extractAdJson(data: Any): JSONObject? {
        adDataInfo?.getAdType()?.let {
            adTracker?.setListener(it)
        }
        // Content that is not a JSONObject yields null.
        return adDataInfo?.getAdData()?.getContent() as? JSONObject
    }

    /**
     * URLs are collected through the callback as a side effect, and the data is returned
     * unchanged.
     */
    override fun resolveAdView(data: Any?, data2: String?): Any? {
        UrlExtractor.extractUrls(data, pangleConfig?.getInterstitialUrls()?.getJsonMD()) {
            onUrlsExtracted(it)
        }
        return data
    }

    override fun resolveAdData(data: Any?): Any? {
        return data
    }

    /**
     * The registry must return a PangleInterstitialConfig. Null or any other type makes the cast
     * throw.
     */
    private fun loadPangleConfig() {
        pangleConfig =
            AdNetworkRegistry.getInstance().getConfig(AdSdk.PANGLE, AdFormat.INTERSTITIAL)
        as PangleInterstitialConfig
    }

    /**
     * A null set is only logged, and no URLs reach the tracker.
     */
    private fun onUrlsExtracted(urls: Set<String>?) {
        if (urls == null) {
            log("Can not extract URLs from PangleInterstitialJsonAdNetwork!", true)
            return
        }
        webViewTracker.addUrls(urls)
    }

    /**
     * Cached events are flushed under the configured activity name before the display event is
     * published.
     */
    override fun onAdDisplayed(data: Any?) {
        sendCachedEvents(getAdConfig().getParams().getActivityName())

        getEventBus().publish(AdEvent.ON_AD_DISPLAYED, data)

        // When data is not an Activity, the current activity is used instead.
        val activity = (data as? Activity) ?: ActivityUtils.getCurrentActivity()

        // Throws if initPlayer did not set adDataInfo, for example when no config was loaded.
        adDataInfo!!.onActivityAttached(activity)

        getEventBus().publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        // Player data readiness is published only for VAST interstitials.
        if (isVastInterstitial)
            getEventBus().publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)

        val rootView = activity?.window?.decorView?.rootView
        val view = findWebView(rootView)

        // The view is still passed to the tracker when it is null.
        if (view == null) {
            log("Can not extract Webview from PangleInterstitialJsonAdNetwork!", true)
        }

        webViewTracker.trackWebView(view)
    }

}
