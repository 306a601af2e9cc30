/*
 * Loads one AdMob banner into a new AdView for an activity, sized from the configuration, and
 * exposes it as banner only once AdMob reports it loaded. Paid events reach the given listener as
 * BANNER values, and failures are logged with their code and message but reported to the listener
 * without detail. Each load builds a fresh AdView and replaces the reference held before, and
 * destroy releases the held view and clears both fields.
 */
package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.view.View
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.domain.BannerAdsConfiguration
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.toDomain
import timber.log.Timber

/**
 * One AdMob banner: a standard 320x50 banner unless the configuration gives a custom size.
 */
class AdMobBanner(
    private val configuration: BannerAdsConfiguration,
    private val enableAppHarbr: Boolean
) : BannerBase {

    override val nickname: String get() = configuration.nickname

    /**
     * Set only in onAdLoaded, so it stays null after a failed load; the private setter keeps
     * callers from replacing it.
     */
    override var banner: View? = null
        private set

    private var adView: AdView? = null

    override fun load(
        activity: Activity,
        legacyPersonalizedAdsDisabled: Boolean?,
        listener: BannerListener,
        paidEventListener: AdsPaidEventListener
    ) {
        val adView = AdView(activity)
        adView.adUnitId = configuration.adUnitId
        // A customSize of 300 by 250 gives AdSize(300, 250); with no customSize the request uses
        // AdSize.BANNER.
        adView.setAdSize(configuration.customSize?.let { AdSize(it.width, it.height) } ?: AdSize.BANNER)
        adView.setOnPaidEventListener { paidEventListener.onPaidEvent(PaidAdType.BANNER, it.toDomain()) }
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                banner = adView
                listener.onLoadSuccess()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                Timber.d("onAdFailedToLoad banner ($nickname): ${error.code} ${error.message}")
                listener.onLoadError()
            }
        }
        // Kept apart from banner so destroy can still reach the view when no load has succeeded
        // and banner is null.
        this.adView = adView

        val requestBuilder = AdRequest.Builder()
        // As for the other AdMob formats, only an explicit true asks for non-personalized ads.
        if (legacyPersonalizedAdsDisabled == true) {
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, bundleOf("npa" to "1"))
        }
        // The AppLovin mute extra goes into the same builder before the request is built, so it
        // travels with this request.
        AppLovinInitializer.muteAudio(requestBuilder)
        adView.loadAd(requestBuilder.build())
    }

    override fun destroy() {
        adView?.destroy()
        adView = null
        banner = null
    }

    override fun toString(): String = "AdMob($nickname)"
}
