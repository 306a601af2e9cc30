/*
 * Mediates a Pangle interstitial that is shown in its own activity. The ad network config comes
 * from the registry, both at construction and again in init. initPlayer builds the event handler
 * from that config and the ad info. resolveAdView collects the ad's URLs through a callback into
 * adUrls. onAdDisplayed then publishes display events, attaches the activity to the handler, finds
 * the ad's WebView and reports the stored URLs against it. URLs reach the tracker only if
 * extraction has delivered them before the ad is displayed.
 */
package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.Dispatchers
import java.lang.ref.WeakReference
import org.json.JSONObject

internal class AdWrapper(adNetworkParams: AdNetworkParams) :
    BaseAdMediator(adNetworkParams, createFullScreenParams(adNetworkParams)) {

    private var pangleConfig: BaseAdNetworkDetails? = null

    /** The URLs found in the ad when it loaded, judged with its WebView once the ad shows. */
    private var adUrls: Set<String> = emptySet()

    /**
     * The config is loaded before verifyAd runs; init reloads it, so a later init uses whatever
     * the registry holds at that time.
     */
    init {
        loadPangleConfig()
        verifyAd(
            adNetworkParams.adView, adNetworkParams.mediatorExtraData, null
        )
    }

    /**
     * A null adInfo leaves adEventHandler unchanged, but a null pangleConfig sets it to null,
     * because the inner let then yields null.
     */
    override fun initPlayer(ad: Any?, adInfo: AdInfo?) {
        adInfo?.let {
            adEventHandler = pangleConfig?.let {
                val adFormat = AdFormat.INTERSTITIAL
                PangleBannerAdapter2(
                    mediatorExtraData = adInfo,
                    nativeFormatClass =  AdFormatType.INTERSTITIAL_AD_JSON,
                    adFormat =  adFormat,
                    metaDataExtractor = PangleMetaExtractor(pangleConfig = it,
                        pangleRefIds = PangleRefIds(
                            dataClass = ReflectionId.PANGLE_JSON_INTERSTITIAL_DATA,
                            placementRef =  ReflectionId.UNCACHEABLE
                        ), adFormat = adFormat
                    )
                )
            }
        }
    }

    override fun init() {
        super.init()
        loadPangleConfig()
    }

    companion object {

        /**
         * The full-screen params are the same as the activity params: a FeatureManager tied to the
         * Pangle display activity class, with a player config built by createPlayerConfig.
         */
        fun createFullScreenParams(h: AdNetworkParams): FeatureManager {
            return createActivityParams(h)
        }

        fun createActivityParams(h: AdNetworkParams): FeatureManager {
            return FeatureManager(
                FeaturesParams(
                    eventBus = h.eventBus,
                    coroutineScope = h.scope,
                    AdSdk.PANGLE,
                    AdFormat.INTERSTITIAL,
                    displayActivityClassName = "com.bytedance.sdk.openadsdk.activity.TTFullScreenExpressVideoActivity",
                    playerMuter = createPlayerConfig(h)
                )
            )
        }

        fun createPlayerConfig(h: AdNetworkParams): AdOptions {
            return ReflectionRefWrapper(
                playerParams = PlayerParams(
                    adSdk = AdSdk.PANGLE,
                    adFormat = AdFormat.INTERSTITIAL,
                    adDataType = AdDataType.JSON,
                    coroutineScope = h.scope,
                    reflectionId = ReflectionId.PANGLE_JSON_INTERSTITIAL_MEDIA_PLAYER,
                    playerExtractorDispatcher = Dispatchers.Default,
                    callbackDispatcher = Dispatchers.Main,
                    null,
                    PlayerConfigOwner.AD
                )

            )
        }
    }

    /**
     * This is false when there is no handler or the handler reports any other identifier;
     * onAdDisplayed uses it to decide whether to publish ON_AD_PLAYER_DATA_READY.
     */
    val isVastInterstitial: Boolean
        get() = adEventHandler?.getAdIdentifier() == AdFormatType.INTERSTITIAL_VAST

    /**
     * The tracker is tagged with the handler's identifier before the handler's ad JSON is
     * returned; with no handler nothing is tagged and the result is null.
     */
    override fun extractAdJson(data: Any): JSONObject? {
        adEventHandler?.getAdIdentifier()?.let {
            adTracker?.setFormatType(it)
        }
        return adEventHandler?.getAdData(data)
    }

    override fun resolveAdView(data: Any?, data2: String?): Any? {
        // This uses the config's jsonMD, or 0 when the config or its data is missing. The URL set
        // arrives through the callback, and the input is returned unchanged.
        UrlExtractor.extract(data, pangleConfig?.data?.jsonMD ?: 0) {
            @Suppress("UNCHECKED_CAST")
            onUrlsExtracted(it as Set<String>?)
        }
        return data
    }

    override fun extractAdObject(data: Any?): Any? {
        return data
    }

    /**
     * The registry should return a BaseAdNetworkDetails. Null or any other type leaves
     * pangleConfig null.
     */
    private fun loadPangleConfig() {
        pangleConfig =
            AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.PANGLE, AdFormat.INTERSTITIAL)
        as? BaseAdNetworkDetails
    }

    /**
     * A null set is only logged, and no URLs reach the tracker. The ad's page is not shown yet, so
     * they are kept for it.
     */
    private fun onUrlsExtracted(urls: Set<String>?) {
        if (urls == null) {
            Logger2.logError("Can not extract URLs from PangleInterstitialJsonAdNetwork!", true)
            return
        }
        // A new set replaces, not merges with, any earlier one.
        adUrls = urls
    }

    override fun onAdDisplayed(data: Any?) {
        eventBus.publish(AdEvent.ON_AD_DISPLAYED, data)

        // When the payload is not an Activity, the tracked current activity is used instead.
        val activity = (data as? Activity) ?: ActivityTracker.currentActivity()

        // This needs initPlayer to have set a handler; the !! throws if adInfo or pangleConfig was
        // null at that point.
        adEventHandler!!.onActivityAttached(activity)

        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
        if (isVastInterstitial)
            eventBus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, activity)

        val rootView = activity?.window?.decorView?.rootView
        val view = WebViewUtils.findWebView(rootView)

        // A missing WebView is only logged, and attachWebView still receives null.
        if (view == null) {
            Logger2.logError("Can not extract Webview from PangleInterstitialJsonAdNetwork!", true)
        }

        webViewTracker.attachWebView(view)
        // URLs are reported only when a WebView was found and the stored set is non-empty; a null
        // extraction leaves the earlier set, which is empty by default.
        view?.let { if (adUrls.isNotEmpty()) webViewTracker.reportUrls(WeakReference(it), adUrls) }
    }

}
