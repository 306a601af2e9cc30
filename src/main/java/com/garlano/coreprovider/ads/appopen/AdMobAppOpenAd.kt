/*
 * Loads and shows one AdMob app open ad and tracks its state in two fields. load sends a request
 * only when no ad is cached. The load callback stores the ad, routes its paid events to the
 * AdsPaidEventListener and notifies the caller. show refuses to run while an ad is showing or none
 * is loaded; otherwise it attaches a content callback and displays the ad. Dismissal clears the
 * cached ad, so the next load fetches a new one, and destroy resets both fields.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import androidx.core.os.bundleOf
import com.garlano.coreprovider.ads.domain.PaidAdType
import com.garlano.coreprovider.ads.domain.SimpleAdsConfiguration
import com.garlano.coreprovider.ads.error.admob.toBaseError
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.toDomain
import timber.log.Timber

class AdMobAppOpenAd(
    val configuration: SimpleAdsConfiguration
): AppOpenAdBase {
    /**
     * Non-null means loaded. It is cleared on a failed load, on dismissal and by destroy.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Set when full-screen content appears and cleared on dismiss or destroy; it stops a second
     * show while one is on screen.
     */
    private var isShowingAd = false

    private fun buildAdRequest(isNPA: Boolean?): AdRequest {
        val builder = AdRequest.Builder()
        // A null or false isNPA builds a plain request with no extras.
        if (isNPA == true) {
            // INITIALIZES THE AD REQUEST USING A NPA FLAG
            val extras = bundleOf("npa" to "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }
        return builder.build()
    }

    private fun buildLoadCallback(
        paidListener: AdsPaidEventListener,
        listener: AppOpenAdLoadListener?
    ): AppOpenAd.AppOpenAdLoadCallback {
        return object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdLoaded(ad: AppOpenAd) {
                // The paid listener is attached before the ad is stored, so revenue from any later
                // show of this ad is reported as APP_OPEN.
                ad.setOnPaidEventListener {
                    paidListener.onPaidEvent(
                        PaidAdType.APP_OPEN,
                        it.toDomain()
                    )
                }

                // Called when an app open ad has loaded.
                appOpenAd = ad
                listener?.onLoadSuccess(
                    this@AdMobAppOpenAd
                )
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                // Handle the error.
                Timber.e("Failed to preload AppOpen: %s", loadAdError.toString())
                // Clearing the cache makes isAdLoaded false, so the next load call retries.
                appOpenAd = null
                val baseError = loadAdError.toBaseError()
                listener?.onLoadError(
                    baseError
                )
            }
        }
    }

    private fun buildShowCallback(
        listener: AppOpenAdShowListener
    ): FullScreenContentCallback {
        return object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdLoaded() returns false.
                appOpenAd = null
                isShowingAd = false
                listener.onDismiss()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                // Called when fullscreen content failed to show.
                listener.onShowFailed(
                    "Failed to show AppOpen ad: $adError"
                )
            }

            override fun onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                isShowingAd = true
                listener.onShowSuccess()
            }
        }
    }

    /**
     * Request an ad.
     */
    override fun load(
        application: Application,
        isNPA: Boolean?,
        externalAdLoadListener: AppOpenAdLoadListener?,
        paidEventListener: AdsPaidEventListener
    ) {
        // If an ad is already cached, load does nothing and the external listener gets no
        // callback.
        if (isAdLoaded()) {
            return
        }

        Timber.d("Loading new request")
        val request: AdRequest = buildAdRequest(isNPA)
        // A new callback is built for each request, so each load reports to the listeners passed
        // with that call.
        AppOpenAd.load(
            application,
            configuration.adUnitId,
            request,
            buildLoadCallback(
                paidEventListener, externalAdLoadListener
            )
        )
    }

    override fun isAdLoaded(): Boolean = appOpenAd != null

    /**
     * Shows the ad if one isn't already showing.
     */
    override fun show(
        activity: Activity,
        listener: AppOpenAdShowListener
    ): Boolean {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd) {
            Timber.d("AppOpen is already showing")
            return false
        }

        // If the app open ad is not loaded yet, do not show it.
        if (!isAdLoaded()) {
            Timber.d("Could not show AppOpen (not loaded)")
            return false
        }

        Timber.d("About to show AppOpen ad")
        // The !! relies on the isAdLoaded check above. The callback is assigned before show so
        // that show-time events reach this listener.
        appOpenAd!!.apply {
            fullScreenContentCallback = buildShowCallback(
                listener
            )
            show(activity)
        }

        // true only means display was requested; success or failure arrives later through the
        // listener.
        return true
    }

    override fun destroy() {
        // Only drops the reference and resets the flag; no listener is called.
        appOpenAd = null
        isShowingAd = false
    }

}
