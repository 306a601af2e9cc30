package p.haeg.adcore

import android.app.Activity
import android.webkit.WebView

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Interstitial adapter for Prebid; the feature manager is given the AdMob activity class name, and
 * Prebid config lookups go through prebidAdapterInterface.
 */
class PrebidInterstitialAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.getEventBus(),
            adNetworkParams.getCoroutineScope(),
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL,
            "com.google.android.gms.ads.AdActivity"
        )
    ), false
), PrebidConfigProvider {
    val prebidAdapterInterface = PrebidAdapterInterface(adNetworkParams)

    init {
        initialize(adNetworkParams.getAdSdk(), adNetworkParams.getAdFormat(), null, HtmlDataEnricher2())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase? = prebidAdapterInterface.getPlayerConfig(adDataType, playerConfigOwner)

    override fun reset() {
        super.reset()
        // Refreshes the Prebid config after a reset so the next load does not reuse stale details.
        refreshPrebid()
    }

    override fun onAdLoaded(data: Any?) {
        super.onAdLoaded(data)

        // Without config details no WebView is extracted; when one is found, the listener is
        // called with it.
        getPrebidConfig().details?.let { details ->
            val listener = webViewListener
            ReflectionUtils.extractView(
                ReflectionId.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                data,
                details.md
            ) { listener.onWebViewReady(it as WebView) }
        }
    }

    override fun setAdData(data: Any?, adInfo: AdInfo?) {
        val inBidAdConfig = mediationParams.getAdConfig()
        // With no ad config, adData becomes null and the later activity attach does nothing.
        adData = if (inBidAdConfig != null) {
            PrebidBannerAdData(
                inBidAdConfig,
                mediationParams.getMetaDataExtractor() as PrebidAdData,
                adInfo = adInfo
            )
        } else null
    }

    override fun onAdShown(data: Any?) {
        super.onAdShown(data)
        // Uses the activity passed with the event, or falls back to the current activity.
        val activity = if (data is Activity) data else getCurrentActivity()
        adData?.attachActivity(activity)
        eventsBridge.dispatchEvent(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun getPrebidConfig(): PrebidConfig = prebidAdapterInterface.getPrebidConfig()
    fun refreshPrebid() = prebidAdapterInterface.refreshPrebid()
}
