package com.garlano.ituner.ad.usecase

import com.garlano.coreprovider.ads.appopen.factory.AppOpenAdsFactory
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.natives.factory.NativeAdsFactory

/**
 * Starts the ad SDKs and hands AdManager the factories of each ad format.
 */
interface AdsUseCase {
    val interstitialFactory: InterstitialFactory
    val bannerFactory: BannerFactory
    val mrecBannerFactory: BannerFactory
    val nativeAdsFactory: NativeAdsFactory
    val appOpenAdsFactory: AppOpenAdsFactory

    fun initAppHarbr()
    fun initAdSdks()

    /**
     * Applies the networks order of each format from the active remote config.
     */
    fun updateRemoteConfig()
}
