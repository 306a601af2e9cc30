/*
 * Shows a native ad view that starts with a randomly picked in-house promo and swaps in a network
 * native ad when one loads. startLoading places the promo, then either requests an ad from
 * AdManager's native wrapper at once or registers a consent listener that makes the request later.
 * Results arrive on the main thread through three handlers that update isLoading and
 * didLoadSuccessfully, which canReload reads. Load subscriptions live in one CompositeDisposable
 * and the consent listener in cmpListener, and onDestroy releases both.
 */
package com.garlano.ituner.ad.natives

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.garlano.coreprovider.ads.natives.NativeAdRequest
import com.garlano.coreprovider.ads.natives.NativeWrapper
import com.garlano.coreprovider.ads.natives.data.NativeAdViewInflater
import com.garlano.coreprovider.consent.CmpConsentResult
import com.garlano.coreprovider.consent.listeners.AdsCmpListener
import com.garlano.ituner.MyApplication
import com.garlano.ituner.ad.AdManager
import com.garlano.itunerlib.R
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.UUID
import timber.log.Timber

/**
 * A functional class for punching away ads. Just instantiate this, drop it in your view, and call [startLoading].
 */
class AdvancedNativeAd : FrameLayout {
    /**
     * Used both for the in-house promo and for the network ad inflater. Set it before
     * startLoading, since each inflater is built from its current value.
     */
    private var layoutResource = R.layout.native_ad
    /**
     * Random per instance, and masking with Long.MAX_VALUE clears the sign bit, so the id is never
     * negative; hashCode is derived from it.
     */
    private val adId = UUID.randomUUID().mostSignificantBits and Long.MAX_VALUE
    private var didLoadSuccessfully = false
    private var isLoading = false
    private var cmpListener: AdsCmpListener? = null
    private val compositeDisposable = CompositeDisposable()


    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {}

    /**
     * True only when no request is in flight and the last result was not a success. After a
     * success it stays false, as only adNotLoaded clears didLoadSuccessfully.
     */
    fun canReload(): Boolean = !isLoading && !didLoadSuccessfully

    override fun hashCode(): Int {
        return adId.hashCode()
    }

    /**
     * Cancels any pending ad load so its handlers never touch the view, and unregisters a consent
     * listener that is still waiting.
     */
    fun onDestroy() {
        compositeDisposable.clear()
        removeCmpListener()
    }

    fun setLayoutResource(@LayoutRes layoutResource: Int) {
        this.layoutResource = layoutResource
    }

    /**
     * Shows a random in-house ad, then requests a native ad, waiting for consent
     * first when no native wrapper is available yet.
     */
    fun startLoading() {
        if (context == null) {
            Timber.e("context and parent view must not be null!")
            return
        }

        // Don't riddle the View with listeners
        compositeDisposable.clear()
        removeAllViews()

        populateWithRandomInHouse()

        // Set before the request so canReload returns false until a handler resets it.
        isLoading = true
        val nativeWrapper = AdManager.nativeWrapper

        // With no wrapper yet, the request is deferred to the consent callback.
        if (nativeWrapper != null) {
            makeAdRequest(nativeWrapper)
        } else {
            waitForConsent()
        }
    }

    private fun populateWithRandomInHouse() {
        val viewInflater = createNativeViewInflater()
        // Inflated without attaching, then added once the old children are removed.
        val views = viewInflater.inflate(LayoutInflater.from(context), this, false)
        val inhouse = InHouseNative.random()
        // The layout must contain the headline view, or this throws.
        views.headlineView!!.text = inhouse.name
        views.callToActionView?.let { cta ->
            if (cta is Button) cta.text = "INSTALL"
            // A non-clickable CTA lets taps reach the root's click listener instead.
            cta.isClickable = false
        }
        views.iconView?.let { iv ->
            iv.setImageResource(0)
            Picasso.get().load(inhouse.iconRes).into(iv)
        }

        removeAllViews()
        addView(views.root)

        views.root.setOnClickListener {
            // Opens the promo's store URL; any failure, such as no app to handle the link, is
            // swallowed.
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(inhouse.url)
                context.startActivity(intent)
            } catch (t: Throwable) {
                // not much to do here
            }
        }
    }

    private fun createNativeViewInflater(): NativeAdViewInflater {
        return NativeAdViewInflater(
            layoutResource,
            R.id.ad_icon_container,
            R.id.appinstall_app_icon,
            R.id.ad_media_view_container,
            R.id.appinstall_headline,
            R.id.appinstall_call_to_action,
            R.id.appinstall_price,
        )
    }

    private fun makeAdRequest(nativeWrapper: NativeWrapper) {
        val viewInflater = createNativeViewInflater()
        // Read at request time, so it reflects the consent state when loading begins.
        val personalizedAdsDisabled = MyApplication.instance.adsConsent.legacyPersonalizedAdsDisabled()

        // Loading runs on the io scheduler and results return on the main thread, where the
        // handlers change views. The third handler runs when the load completes with no ad.
        val disposable =
            nativeWrapper.loadAd(context, personalizedAdsDisabled, viewInflater)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    onAdLoaded(),
                    onAdWaterfallException(),
                    onAdWaterfallNoFill(),
                )
        compositeDisposable.add(disposable)
    }

    private fun onAdLoaded(): Consumer<NativeAdRequest.LoadSuccess> {
        return Consumer<NativeAdRequest.LoadSuccess> { nativeAd ->
            Timber.d("Native ad SUCCESS")

            isLoading = false
            didLoadSuccessfully = true

            // Replaces the in-house promo with the loaded ad, stretched to fill this view.
            removeAllViews()
            addView(
                nativeAd.nativeRootView,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )

            hideLoadingOverlay()
        }
    }

    /**
     * Looks only inside the current children, so on success it targets the loaded ad's views and
     * on failure the promo's. An absent overlay is ignored.
     */
    private fun hideLoadingOverlay() {
        findViewById<View>(R.id.loading_overlay)?.visibility = View.GONE
    }

    private fun onAdWaterfallNoFill(): Action {
        return Action {
            Timber.d("Native ad NO FILL")
            adNotLoaded()
        }
    }

    private fun onAdWaterfallException(): Consumer<Throwable> {
        return Consumer<Throwable> { throwable ->
            Timber.e(throwable, "Native ad waterfall exception: $throwable")
            adNotLoaded()
        }
    }

    /**
     * Shared by no-fill and error: the in-house promo stays visible and canReload becomes true
     * again.
     */
    private fun adNotLoaded() {
        hideLoadingOverlay()
        isLoading = false
        didLoadSuccessfully = false
    }

    /**
     * Detaching only drops the consent listener; a pending load stays subscribed until onDestroy
     * or the next startLoading.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCmpListener()
    }

    private fun removeCmpListener() {
        // The field is nulled first, so repeated calls from detach and onDestroy unregister only
        // once.
        cmpListener?.let { listener ->
            cmpListener = null
            MyApplication.instance.adsConsent.removeCmpListener(listener)
        }
    }

    private fun waitForConsent() {
        cmpListener = object : AdsCmpListener {
            override fun onCmpConsentChanged(hasConsent: Boolean, confirmResult: CmpConsentResult) {
                // One-shot: it unregisters on the first consent change, and if the wrapper is
                // still null then, no request is made.
                removeCmpListener()
                val nw = AdManager.nativeWrapper
                if (nw != null) {
                    makeAdRequest(nw)
                }
            }

            override fun onCmpPopupDisplayed(displayed: Boolean) {
                super.onCmpPopupDisplayed(displayed)
            }

            override fun onLegacyConsentChanged(didOrDidNotConsent: Boolean) {
                // noop
            }
        }
        cmpListener?.let { MyApplication.instance.adsConsent.addCmpListener(it) }
    }

    class InHouseNative(val name: String, val description: String, val url: String, @DrawableRes val iconRes: Int) {
        companion object {
            private val IN_HOUSE_ADS =
                arrayOf(
                    InHouseNative(
                        "Solitaire",
                        "Challenging and addictive card game.",
                        "https://play.google.com/store/apps/details?id=solitaire.card.game.free",
                        R.drawable.in_house_solitaire,
                    ),
                    InHouseNative(
                        "Word Search",
                        "Can you find the missing words?",
                        "https://play.google.com/store/apps/details?id=word.find",
                        R.drawable.in_house_word,
                    ),
                    InHouseNative(
                        "myTuner Radio Free",
                        "More than 180 countries and 30 000 radio stations available in this app",
                        "https://play.google.com/store/apps/details?id=com.example.radiofree",
                        R.drawable.mytuner,
                    ),
                )

            /**
             * Picks one of the three entries uniformly at random.
             */
            fun random(): InHouseNative {
                return IN_HOUSE_ADS.random()
            }
        }
    }
}
