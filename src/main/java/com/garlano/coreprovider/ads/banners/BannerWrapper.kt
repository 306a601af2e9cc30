package com.garlano.coreprovider.ads.banners

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.garlano.coreprovider.ads.banners.factory.BannerFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.consent.AdsConsent
import java.util.concurrent.TimeUnit
import timber.log.Timber

internal class BannerWrapper constructor(
    private val waterfallName: String,
    private val factory: BannerFactory,
    private val dynamicParameters: BannerDynamicParameters,
    private val consentModule: AdsConsent,
    private val paidEventListener: AdsPaidEventListener
) : BannerListener {

    companion object {

        /**
         * Waterfall restart default delay (2 minutes)
         */
        const val DEFAULT_RESTART_TIME_SECONDS = 2 * 60

        /**
         * Delay before restarting the waterfall after every network failed (20 seconds)
         */
        private const val DEFAULT_REFRESH_TIME_SECONDS = 20

        /**
         * Max load failure attempts before the waterfall is paused
         */
        private const val MAX_LOAD_ATTEMPTS = 3
    }

    /**
     * Bound to the looper of the constructing thread, so the wrapper must be built on a thread
     * that has a looper or the !! throws.
     */
    private val resetWaterfallHandler = Handler(Looper.myLooper()!!)
    private val loadBannerHandler = Handler(Looper.getMainLooper())

    /**
     * Index of active network for loading and showing banners.
     * If networksIndex is 0 we will start the waterfall
     */
    private var networksIndex: Int = 0

    /**
     * State of the wrapper.
     * It will be true after [onStart] is called
     * and it will be false after [onStop] is called
     */
    private var isRunning: Boolean = false

    /**
     * Number of times the waterfall has failed trying to load the banners
     */
    private var loadAttempts: Int = 0

    /**
     * Timestamp of the last banner load request
     */
    private var loadingTimestamp: Long = 0

    /**
     * Networks to request
     */
    private val networksLoadingOrder = mutableListOf<String>()

    /**
     * Container of active banner to know where to load it
     */
    private var bannerContainer: ViewGroup? = null

    /**
     * Activity of the wrapping screen which is used to load/show banners
     */
    private var activity: Activity? = null

    private var banner: BannerBase? = null

    /**
     * Finish pending tasks
     */
    private fun cancelTimers() {
        loadBannerHandler.removeCallbacksAndMessages(null)
        resetWaterfallHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Destroy the current banner part
     */
    private fun destroyBanner() {
        this.banner?.destroy()
        this.banner = null
    }

    /**
     * Start loading banners through the networks waterfall
     */
    private fun load() {
        // Clearing both handlers first means a pending delayed restart or reset never fires
        // alongside this fresh load.
        cancelTimers()

        if (activity == null || bannerContainer == null || !isRunning) {
            return // abort
        }

        // After three failed passes, new requests are ignored until at least 5 whole minutes have
        // passed since the last load request; toMinutes truncates, so 4m59s still counts as 4.
        if (loadAttempts >= MAX_LOAD_ATTEMPTS) {
            // Restart loading after the timeout has expired
            val waterfallResetTimer = TimeUnit.MILLISECONDS.toMinutes(
                System.currentTimeMillis() - loadingTimestamp
            )

            if (waterfallResetTimer < 5) {
                Timber.d("Ignoring banner request (exceeded max attempts = $MAX_LOAD_ATTEMPTS)")
                return
            } else {
                // Reset counter
                loadAttempts = 0
            }
        }

        // Destroy previous bannerBase (if any)
        destroyBanner()

        // Get ordered list of networks to request ads
        networksLoadingOrder.clear()
        networksLoadingOrder.addAll(factory.currentNetworksOrder)

        loadNextBanner()

        // Called after every load, so each load pushes the periodic reset back by a full
        // restartTimeMillis.
        scheduleWaterfallReset()
    }

    @Synchronized
    private fun loadNextBanner() {
        val activity = this.activity

        val bannerContainer = this.bannerContainer

        // Stopping here also resets the index, so the next start begins from the first network.
        if (activity == null || networksLoadingOrder.isEmpty() || bannerContainer == null || !isRunning) {
            cancelTimers()

            // Reset networks index for the current ad.
            networksIndex = 0

            return
        }

        // Destroy previous bannerBase (if any)
        destroyBanner()

        // Instantiate next banner
        this.banner = try {
            // An unknown or unsupported nickname throws here and is treated like a failed network,
            // moving on to the next one.
            factory.createBanner(networksLoadingOrder[networksIndex], this)
        } catch (e: IllegalArgumentException) {
            onLoadError()
            return
        }

        try {
            // Recorded per request; the 5-minute pause after max attempts is measured from this
            // value.
            this.loadingTimestamp = System.currentTimeMillis()
            this.banner!!.load(
                activity,
                consentModule.legacyPersonalizedAdsDisabled(),
                this,
                this.paidEventListener
            )
        } catch (e: Exception) {
            Timber.e(e, "Banner load exception")
            onLoadError()
        }
    }

    private fun restartWaterfallWithDelay() {
        // Once the attempt limit is reached no retry is scheduled; only a later load call past the
        // pause resumes the waterfall.
        if (loadAttempts >= MAX_LOAD_ATTEMPTS) {
            // Stop waterfall until the timeout is completed
            return
        }

        // Cancel pending job
        loadBannerHandler.removeCallbacksAndMessages(null)

        // Restart the waterfall after a short delay
        loadBannerHandler.postDelayed({
            // Reset networks index (0 => start waterfall again)
            networksIndex = 0

            // Start loading again
            load()
        }, DEFAULT_REFRESH_TIME_SECONDS * 1000L)
    }

    /**
     * Periodically reset the waterfall in case it is stuck in some network
     */
    private fun scheduleWaterfallReset() {
        resetWaterfallHandler.removeCallbacksAndMessages(null)

        // The runnable re-posts itself after each run, so the reset keeps repeating every
        // restartTimeMillis until cancelTimers clears it.
        resetWaterfallHandler.postDelayed(object : Runnable {

            override fun run() {
                Timber.w("BannerWrapper reset!")

                networksIndex = 0

                load()

                resetWaterfallHandler.postDelayed(this, dynamicParameters.restartTimeMillis)
            }
        }, dynamicParameters.restartTimeMillis)
    }

    /**
     * Show ad.
     * Show will add the [banner]'s view to the wrapping view.
     * If there is no bannerBase we wont show anything.
     */
    private fun show() {
        if (activity == null || networksLoadingOrder.isEmpty() || bannerContainer == null || !isRunning) {
            cancelTimers()

            // Reset networks index for the current ad.
            networksIndex = 0

            return
        }

        // Get new bannerBase
        val bannerBase = banner ?: return

        val bannerData = bannerBase.banner

        if (bannerData != null) {
            Timber.d("showing ${bannerBase.nickname} banner")

            // Remove the banner view from its previous parent, if any
            (bannerData.parent as? ViewGroup)?.removeView(bannerData)

            // Update views (remove old banner and add the new one)
            Handler(Looper.getMainLooper()).post {
                bannerContainer?.apply {
                    removeAllViews()
                    addView(
                        bannerData,
                        ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )
                    visibility = View.VISIBLE
                }
            }
        } else {
            // Banner could not be loaded correctly
            onLoadError()
        }
    }

    @Synchronized
    fun onCreate() {
        isRunning = false
    }

    @Synchronized
    fun onDestroy() {
        isRunning = false

        cancelTimers()

        destroyBanner()

        networksIndex = 0
        loadAttempts = 0

        // The container reference is dropped last, so any later callback finds it null and does
        // nothing.
        bannerContainer?.removeAllViews()
        bannerContainer?.visibility = View.GONE
        bannerContainer = null
    }

    override fun onLoadError() {
        val networkName = networksLoadingOrder.getOrElse(networksIndex) { "INVALID" }
        Timber.e("Error when showing $networkName banner.")

        // Advancing wraps to 0 after the last network, e.g. with 3 networks index 2 becomes 0,
        // which marks one full pass of the waterfall as failed.
        networksIndex = (networksIndex + 1).mod(networksLoadingOrder.size)

        if (networksIndex != 0) {
            load()
        } else {
            // Only a complete failed pass counts as an attempt, not each single network failure.
            loadAttempts++

            cancelTimers()

            // There's no ad to show. Hide the container
            bannerContainer?.visibility = View.GONE

            restartWaterfallWithDelay()
        }
    }

    override fun onLoadSuccess() {
        loadAttempts = 0

        show()

        // The index is reset only when a view was actually shown; otherwise show already moved on
        // through onLoadError.
        if (banner?.banner != null) {
            // Reset loadIndex to start waterfall again
            networksIndex = 0
        }
    }

    @Synchronized
    fun onStart(activity: Activity, container: ViewGroup) {
        this.activity = activity

        bannerContainer = container

        isRunning = true

        // Reset networks index (0 => start waterfall)
        networksIndex = 0

        // Start loading networks
        load()
    }

    @Synchronized
    fun onStop() {
        isRunning = false

        cancelTimers()

        // Reset networks index (0 => start waterfall)
        networksIndex = 0

        destroyBanner()
    }

}
