/*
 * Verifies a Prebid banner, building its feature manager for the PREBID banner pair and loading
 * the ad as soon as it is constructed. Prebid and player configuration come from a VastDelegate.
 * On load, the adapter is resolved from the request params and the base load runs. Then, if the
 * Prebid config exposes a webview, a webview found by reflection is attached to the blocker.
 * Release frees base resources before the VAST helper.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

internal class PrebidBannerAdapter3(
    adNetworkParams: AdNetworkParams
) : AdNetworkBase(
    adNetworkParams, FeatureManager(
        FeaturesParams(
            adNetworkParams.eventBus,
            adNetworkParams.scope,
            AdSdk.PREBID,
            AdFormat.BANNER
        )
    ),
    false
), AdAdapterCallback {

    /**
     * Declared above the init block because initializers run in source order, so it exists before
     * loadAd is called.
     */
    private val vastHelper = VastDelegate(adNetworkParams)

    init {
        loadAd(adNetworkParams.adView, adNetworkParams.mediatorExtraData, null, HtmlDataEnricher2())
    }

    override fun getPrebidConfig(): PrebidConfig {
        return vastHelper.getConfig()
    }

    override fun getPlayerConfig(
        adDataType: AdDataType,
        playerConfigOwner: PlayerConfigOwner
    ): RefPlayerConfigBase {
        return vastHelper.getPlayerConfig(adDataType, playerConfigOwner)
    }

    override fun bindAd(adapter: Any?, adInfo: AdInfo?) {
        ad = adNetworkParams.adData?.run {
            // Non-null cast: a missing extractor or one that is not a PrebidDataExtractor throws
            // here, while a null adData leaves ad null.
            val metaDataExtractor = adNetworkParams.metaDataExtractor as PrebidDataExtractor

            PrebidBannerAdData(
                this,
                metaDataExtractor,
                adInfo,
                AdFormatType.NATIVE_BANNER_AD
            )
        }
    }

    override fun onAdLoaded(adapter: Any?) {
        val bannerAdapter = AdRequestKeyResolver.resolveFromRequest(adNetworkParams)
        super.onAdLoaded(bannerAdapter)
        val handler = blocker
        // Reflection runs only when the config's wv is non-null, and a failed lookup leaves the
        // blocker untouched.
        getPrebidConfig().wv
            ?.apply {
                ReflectionUtils.find(
                    ReflectionId.PREBID_GAM_BANNER_VAST_WEBVIEW,
                    WebView::class.java,
                    bannerAdapter,
                    vastMD
                )?.let { handler.attachWebView(it as WebView) }
            }
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun release() {
        super.release()
        releaseVast()
    }

    fun releaseVast() {
        vastHelper.release()
    }

}
