package com.garlano.ituner.ad.usecase

import android.app.Application
import android.os.Bundle
import com.garlano.coreprovider.ads.DefaultAdsSdkInitializer
import com.garlano.coreprovider.ads.appharbr.AppHarbrParams
import com.garlano.coreprovider.ads.appopen.factory.DefaultAppOpenAdsFactory
import com.garlano.coreprovider.ads.banners.factory.DefaultBannerFactory
import com.garlano.coreprovider.ads.domain.AdSdkNetwork
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.InterstitialAdsConfiguration
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.interstitials.factory.DefaultInterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.DefaultNativeAdsFactory
import com.garlano.coreprovider.ads.networks.amazon.AmazonAdsInitializer
import com.garlano.coreprovider.ads.networks.criteo.CriteoInitializer
import com.garlano.coreprovider.ads.networks.digitalturbine.DtExchangeInitializer
import com.garlano.coreprovider.ads.networks.ironsource.IronSourceInitializer
import com.garlano.coreprovider.ads.networks.tappx.TappxInitializer
import com.garlano.ituner.ad.remoteConfigFactory

/**
 * The AdMob ad units come from the app's manifest meta-data; the networks order of each format
 * from remote config.
 */
class AdsUseCaseImpl(
    private val application: Application,
    private val metadataBundle: Bundle,
    private val appHarbrApiKey: String
) : AdsUseCase {

    private val remoteConfig by lazy { remoteConfigFactory() }

    private val enableAppHarbr = appHarbrApiKey.isNotEmpty()

    private fun metadata(key: String): String = metadataBundle.getString(key).orEmpty()

    override val interstitialFactory = DefaultInterstitialFactory(
        listOf(InterstitialAdsConfiguration(ADMOB, AdSdkNetwork.ADMOB, metadata(KEY_INTERSTITIAL), metadata(KEY_AMAZON_INTERSTITIAL).ifEmpty { null })),
        listOf(ADMOB),
        enableAppHarbr
    )

    override val bannerFactory = DefaultBannerFactory(
        listOf(BannerAdsConfiguration(ADMOB, AdSdkNetwork.ADMOB, metadata(KEY_BANNER), amazonSlotGroupId = AmazonAdsInitializer.SLOT_GROUP_BANNER)),
        listOf(ADMOB),
        enableAppHarbr
    )

    override val mrecBannerFactory = DefaultBannerFactory(
        listOf(BannerAdsConfiguration(ADMOB, AdSdkNetwork.ADMOB, metadata(KEY_MREC), BannerAdsConfiguration.CustomSize(300, 250), null)),
        listOf(ADMOB),
        enableAppHarbr
    )

    override val nativeAdsFactory = DefaultNativeAdsFactory(
        listOf(SimpleAdsConfiguration(ADMOB, AdSdkNetwork.ADMOB, metadata(KEY_NATIVE))),
        listOf(ADMOB),
        enableAppHarbr
    )

    override val appOpenAdsFactory = DefaultAppOpenAdsFactory(
        listOf(SimpleAdsConfiguration(ADMOB, AdSdkNetwork.ADMOB, metadata(KEY_APP_OPEN))),
        listOf(ADMOB)
    )

    override fun initAppHarbr() {
        val params = AppHarbrParams.parse(remoteConfig.getString("APPHARBR_PARAMS")) ?: AppHarbrParams.DEFAULT
        DefaultAdsSdkInitializer.initAppHarbr(application, appHarbrApiKey, params)
    }

    override fun initAdSdks() {
        DefaultAdsSdkInitializer.initSdks(application)
        IronSourceInitializer.init(metadata(KEY_IRONSOURCE_APP_KEY))
        DtExchangeInitializer.init()
        TappxInitializer.init(application)
        metadata(KEY_CRITEO_PUBLISHER_ID).takeIf { it.isNotEmpty() }?.let { CriteoInitializer.init(application, it) }
    }

    override fun updateRemoteConfig() {
        interstitialFactory.currentNetworksOrder = networksOrder("ADS_INTERSTITIALS_ORDER")
        bannerFactory.currentNetworksOrder = networksOrder("ADS_BANNERS_ORDER")
        mrecBannerFactory.currentNetworksOrder = networksOrder("ADS_MREC_ORDER")
        nativeAdsFactory.currentNetworksOrder = networksOrder("ADS_NATIVES_ORDER")
        appOpenAdsFactory.setCurrentNetworksOrder(networksOrder("ADS_APP_OPEN_ORDER"))
    }

    /** A comma separated list of network nicknames; empty falls back to the factory's default. */
    private fun networksOrder(key: String): List<String> =
        remoteConfig.getString(key).split(',').map { it.trim() }.filter { it.isNotEmpty() }

    companion object {
        private const val ADMOB = "admob"
        const val KEY_INTERSTITIAL = "com.garlano.ads.ADMOB_INTERSTITIAL_ID"
        const val KEY_BANNER = "com.garlano.ads.ADMOB_BANNER_ID"
        const val KEY_MREC = "com.garlano.ads.ADMOB_MREC_ID"
        const val KEY_NATIVE = "com.garlano.ads.ADMOB_NATIVE_ID"
        const val KEY_APP_OPEN = "com.garlano.ads.ADMOB_APP_OPEN_ID"
        const val KEY_AMAZON_INTERSTITIAL = "com.garlano.ads.AMAZON_INTERSTITIAL_SLOT_ID"
        const val KEY_IRONSOURCE_APP_KEY = "com.garlano.ads.IRONSOURCE_APP_KEY"
        const val KEY_CRITEO_PUBLISHER_ID = "com.garlano.ads.CRITEO_PUBLISHER_ID"
    }
}
