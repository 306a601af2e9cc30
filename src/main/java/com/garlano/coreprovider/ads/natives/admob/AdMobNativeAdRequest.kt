/*
 * Requests one AdMob native ad and delivers it as a ready NativeAdView through a Maybe. load sets
 * up an AdLoader with two callbacks. The loaded callback forwards paid events and can ask AppHarbr
 * to block the ad. Otherwise, on the main thread, it inflates the caller's layout, registers its
 * views with the NativeAdView and fills them. The failure callback completes empty, so blocked or
 * failed ads end without an error and only a bound view is emitted.
 */
package com.garlano.coreprovider.ads.natives.admob

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.data.NativeAdViewBindings
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.ads.networks.applovin.AppLovinInitializer
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.toDomain
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.squareup.picasso.Picasso
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import timber.log.Timber

class AdMobNativeAdRequest(
    private val configuration: SimpleAdsConfiguration,
    private val enableAppHarbr: Boolean
) : NativeAdRequest() {

    override fun load(
        context: Context,
        legacyDisablePersonalizedAds: Boolean?,
        viewInflater: NativeAdViewInflater,
        paidEventListener: AdsPaidEventListener
    ): Maybe<LoadSuccess> =
        Maybe.create { emitter ->
            val videoOptions = NativeAdOptions.Builder()
                .setAdChoicesPlacement(
                    NativeAdOptions.ADCHOICES_TOP_RIGHT
                )
                .build()

            val adLoadedListener = createAdLoadedListener(
                context, emitter, viewInflater, paidEventListener
            )

            val adLoader = AdLoader.Builder(context, configuration.adUnitId)
                .forNativeAd(adLoadedListener)
                .withNativeAdOptions(videoOptions)
                .withAdListener(createAdListener(emitter))
                .build()

            val adRequest = AdRequest.Builder().apply {
                // Only an explicit true opts out of personalization; null and false send a normal
                // request.
                if (legacyDisablePersonalizedAds == true) {
                    // Request non-personalized ads
                    val extras = Bundle().apply { putString("npa", "1") }
                    addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                }

                AppLovinInitializer.muteAudio(this)
            }.build()
            adLoader.loadAd(adRequest)
        }

    private fun createAdLoadedListener(
        context: Context,
        emitter: MaybeEmitter<LoadSuccess>,
        inflater: NativeAdViewInflater,
        listener: AdsPaidEventListener
    ) =
        NativeAd.OnNativeAdLoadedListener { ad ->
            ad.setOnPaidEventListener(OnPaidEventListener { value ->
                listener.onPaidEvent(PaidAdType.NATIVE, value.toDomain())
            })

            if(enableAppHarbr) {
                val blockResult = AppHarbr.shouldBlockNativeAd(AdSdk.ADMOB, ad)
                // A blocked ad completes the Maybe empty, so callers treat it like a load failure
                // and no view is built.
                if (blockResult.adStateResult == AdStateResult.BLOCKED) {
                    Timber.d("Native ad blocked by AppHarbr")
                    if (!emitter.isDisposed) emitter.onComplete()
                    return@OnNativeAdLoadedListener
                }
            }

            // View building is posted to the main looper; if the subscriber has disposed by the
            // time it runs, nothing is built.
            Handler(Looper.getMainLooper()).post {
                if (emitter.isDisposed) return@post

                val adView = NativeAdView(context)

                val nativeAdViewBindings = inflater.inflate(
                    LayoutInflater.from(context),
                    adView,
                    true
                )

                // Asset views are registered, and the MediaView created, before setNativeAd is
                // called; text and images are filled afterwards.
                bindViewsToAdMob(context, adView, nativeAdViewBindings)

                adView.setNativeAd(ad)
                bindData(nativeAdViewBindings, ad)

                emitter.onSuccess(LoadSuccess(adView))
            }
        }

    /**
     * Fills each bound view from the ad; every binding is optional and a missing one is skipped.
     */
    private fun bindData(
        bindings: NativeAdViewBindings,
        ad: NativeAd
    ) {
        val iconFrame = bindings.iconFrame
        val iconView = bindings.iconView
        val mediaViewContainer = bindings.mediaViewContainer
        val headlineView = bindings.headlineView
        val callToActionView = bindings.callToActionView
        val priceView = bindings.priceView

        val hasIcon = ad.hasIcon()
        iconFrame?.visibility = if (hasIcon) VISIBLE else GONE

        iconView?.run {
            // Cleared first so an old image is not shown; an icon with neither drawable nor URI
            // leaves the view empty with its visibility unchanged.
            setImageResource(0)
            val currIcon = ad.icon
            when {
                currIcon == null -> visibility = GONE
                currIcon.drawable != null -> {
                    setImageDrawable(currIcon.drawable)
                    visibility = VISIBLE
                }
                currIcon.uri != null -> {
                    // A URI-only icon is loaded asynchronously with Picasso into this view.
                    Picasso.get().load(currIcon.uri).into(this)
                    visibility = VISIBLE
                }
            }
        }

        // Shown when the ad has video content or any images.
        mediaViewContainer?.visibility = if (ad.needsMediaView()) VISIBLE else GONE

        headlineView?.text = ad.headline

        (callToActionView as? Button)?.text = ad.callToAction

        priceView?.let {
            it.text = ad.price
            // A null or empty price hides the view.
            if (ad.price.isNullOrEmpty()) it.visibility = GONE
        }
    }

    private fun bindViewsToAdMob(
        context: Context,
        adView: NativeAdView,
        viewBindings: NativeAdViewBindings
    ) {
        viewBindings.run {

            // A MediaView is created only when the layout has a container, and it fills that
            // container; without one, setMediaView receives null.
            val mediaView = mediaViewContainer?.let { mediaViewParent ->
                MediaView(context).also {
                    mediaViewParent.addView(it, MATCH_PARENT, MATCH_PARENT)
                }
            }

            adView.run {
                setIconView(viewBindings.iconView)
                setMediaView(mediaView)
                setHeadlineView(viewBindings.headlineView)
                setCallToActionView(viewBindings.callToActionView)
                setPriceView(viewBindings.priceView)
            }
        }
    }

    /**
     * Failures log the error code and complete empty instead of erroring, so a fallback chain can
     * move on to the next network.
     */
    private fun createAdListener(emitter: MaybeEmitter<LoadSuccess>) = object : AdListener() {
        override fun onAdFailedToLoad(error: LoadAdError) {
            Timber.d("onAdFailedToLoad native: ${error.code}")
            if (!emitter.isDisposed) emitter.onComplete()
        }
    }
}
