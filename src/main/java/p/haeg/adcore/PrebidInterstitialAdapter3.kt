/*
 * Prebid interstitial adapter that loads the ad with DefaultDataEnricher at construction and binds
 * a PrebidBannerAdData only when in-app bidding data exists. The reflection ids come from
 * reflectionParams and the md values from adConfig, which playerConfigProvider supplies again on
 * each read. A null wv or aDialog entry skips that lookup. A found WebView goes to the blocker,
 * and a found dialog is published on the event bus. pause resets the player config delegate and
 * release resets the dialog delegate, each after the base call.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog

/**
 * Ad adapter for Prebid interstitial ads; looks up the ad WebView when loaded
 * and the interstitial dialog when displayed.
 */

class PrebidInterstitialAdapter3(
    adNetworkParams: AdNetworkParams,
    private val reflectionParams: PrebidMediationRefIdParams,
) : AdNetworkBase(
        adNetworkParams,
            FeatureManager(
                FeaturesParams(
                    eventBus = adNetworkParams.eventBus,
                    coroutineScope = adNetworkParams.scope,
                    adSdk = AdSdk.PREBID,
                    adFormat = AdFormat.INTERSTITIAL,
                ),
            ),
        false,
    ),
    AdAdapterCallback {
    /**
     * playerConfigProvider and dialogManager are two separate VastDelegate instances on the same
     * params, so a reset on one leaves the other untouched. Only this one supplies adConfig and
     * player configs.
     */
    private val playerConfigProvider = VastDelegate(adNetworkParams)

    private val dialogManager = VastDelegate(adNetworkParams)

    val adConfig: PrebidConfig
        get() = playerConfigProvider.getConfig()

    init {
        loadAd(
            adNetworkParams.adView,
            adNetworkParams.mediatorExtraData,
            null,
            DefaultDataEnricher(),
        )
    }

    override fun getPrebidConfig() = adConfig

    override fun getPlayerConfig(type: AdDataType, playerConfigOwner: PlayerConfigOwner): RefPlayerConfigBase =
        playerConfigProvider.getPlayerConfig(type, playerConfigOwner)

    override fun bindAd(ad: Any?, bidResponse: AdInfo) {
        // When adData is present, metaDataExtractor must be a PrebidDataExtractor or the hard cast
        // throws ClassCastException. Without adData the bound ad is null.
        this.ad = adNetworkParams.adData?.let {
            PrebidBannerAdData(
                it,
                adNetworkParams.metaDataExtractor as PrebidDataExtractor,
                bidResponse,
            )
        }
    }

    override fun onAdLoaded(ad: Any?) {
        super.onAdLoaded(ad)
        // The search runs on the loaded object passed in, not on adNetworkParams.adView.
        adConfig.wv?.let {
            ReflectionUtils.find(
                reflectionParams.webViewRefId,
                WebView::class.java,
                ad,
                it.md,
            )?.let { webView ->
                    blocker.attachWebView(webView as WebView)
            }
        }
    }

    override fun onAdDisplayed(ad: Any?) {
        super.onAdDisplayed(ad)
        // This check guards the use of AdInterstitialDialog::class.java below, so a missing
        // rendering module skips the dialog lookup.
        if (ClassUtils.isClassAvailable("org.prebid.mobile.rendering.interstitial.AdInterstitialDialog")) {
            adConfig.aDialog?.let {
                // A plain let is used here, not ?.let, so a null search result still reaches
                // onDialogExtracted, which logs it with the ref id and md.
                ReflectionUtils.find(
                    reflectionParams.androidDialogRefId,
                    AdInterstitialDialog::class.java,
                    ad,
                    it.md,
                ).let { givenValue ->
                        onDialogExtracted(it, givenValue as AdInterstitialDialog?)
                }
            }
        }
    }

    override fun pause() {
        super.pause()
        refreshPlayerConfig()
    }

    override fun release() {
        super.release()
        refreshDialog()
    }

    fun refreshDialog() {
        dialogManager.reset()
    }

    fun refreshPlayerConfig() {
        playerConfigProvider.reset()
    }

    private fun onDialogExtracted(
        it: RefGenericConfigAdNetworksDetails,
        givenValue: AdInterstitialDialog?,
    ) {
        // Only a non-null dialog is published on the event bus.
        if (givenValue == null) {
            Logger2.logError(
                "Can not extract Android Dialog for " +
                    "${reflectionParams.androidDialogRefId} with MD[${it.md}]",
                true,
            )
            return
        }
        eventBus.publish(AdEvent.ON_AD_DIALOG_DISPLAYED, givenValue)
    }
}
