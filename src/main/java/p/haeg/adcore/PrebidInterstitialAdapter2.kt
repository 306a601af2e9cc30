/*
 * Tracks a Prebid interstitial shown through Google's AdActivity, and starts loading the ad as
 * soon as it is constructed. Player and Prebid config come from a VastDelegate, which pause
 * resets. Once the ad is loaded, its MRAID WebView is searched for by reflection and attached to
 * the blocker. bindAd wraps the ad in PrebidBannerAdData, and a display publishes the showing
 * Activity on the event bus.
 */
package p.haeg.adcore

import android.app.Activity
import android.webkit.WebView

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class PrebidInterstitialAdapter2(adNetworkParams: AdNetworkParams) : AdNetworkBase(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.INTERSTITIAL,
            "com.google.android.gms.ads.AdActivity"
        )
    ), false
), AdAdapterCallback {
    private val prebidAdapterInterface = VastDelegate(adNetworkParams)

    init {
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher2())
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase = prebidAdapterInterface.getPlayerConfig(adDataType, playerConfigOwner)

    override fun pause() {
        super.pause()
        // The delegate is reset after the base pause has run.
        refreshPrebid()
    }

    override fun onAdLoaded(data: Any?) {
        super.onAdLoaded(data)

        // This step is skipped when the Prebid config has no wv entry. A found object is cast to
        // WebView before it is attached.
        getPrebidConfig().wv?.let { details ->
            ReflectionUtils.find(
                ReflectionId.PREBID_GAM_INTERSTITIAL_MRAID_WEBVIEW,
                WebView::class.java,
                data,
                details.md
            )?.let { blocker.attachWebView(it as WebView) }
        }
    }

    override fun bindAd(data: Any?, adInfo: AdInfo?) {
        val inBidAdConfig = adNetworkParams.adData
        // Without adData, ad is set to null. The cast of metaDataExtractor throws if it is not a
        // PrebidDataExtractor.
        ad = if (inBidAdConfig != null) {
            PrebidBannerAdData(
                inBidAdConfig,
                adNetworkParams.metaDataExtractor as PrebidDataExtractor,
                adInfo = adInfo
            )
        } else null
    }

    override fun onAdDisplayed(data: Any?) {
        super.onAdDisplayed(data)
        // Uses data when it is an Activity, and otherwise the activity that ActivityTracker
        // reports as current.
        val activity = if (data is Activity) data else ActivityTracker.currentActivity()
        eventBus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun getPrebidConfig(): PrebidConfig = prebidAdapterInterface.getConfig()
    fun refreshPrebid() = prebidAdapterInterface.reset()
}
