/*
 * Drives app open ads through a waterfall of ad networks: loadAd takes the network order from the
 * factory and tries each network in turn, moving to the next one on any load error until one fills
 * or the list runs out. A successful load stores the ad and marks it ready, and showAdIfAvailable
 * then applies state checks and a time-based rate limit before showing it. A failed waterfall may
 * be restarted after a delay, and dismissing a shown ad can start the next load. Loading, showing,
 * destroying and the restart runnable all synchronize on the instance around the shared state
 * field.
 */
package com.garlano.coreprovider.ads.appopen

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper

import com.garlano.coreprovider.ads.appopen.factory.AppOpenAdsFactory
import com.garlano.coreprovider.ads.error.BaseLoadError
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.AppOpenEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import com.google.firebase.perf.metrics.Trace

import java.util.concurrent.TimeUnit

import kotlin.math.max

import timber.log.Timber

/**
 * getSessionsCounter is read on every dismissal to decide whether the next ad is loaded, and
 * affectsInterstitials makes interstitial dismissals count toward the gap between resume ads.
 */
internal class AppOpenAdsWrapper(
    private val factory: AppOpenAdsFactory,
    private val affectsInterstitials: Boolean,
    private val consentModule: AdsConsent,
    private val adPreferences: AdPreferencesUseCase,
    private val getSessionsCounter: () -> Int,
    private val application: Application,
    private val paidEventListener: AdsPaidEventListener,
    private val appOpenEvents: AppOpenEvents,
) {

    /**
     * loadAd starts a request only from Idle or from a ReadyAd whose ad is no longer usable, and
     * showAdIfAvailable reaches the show call only from ReadyAd.
     */
    private var state: State = State.Idle

    // Waterfall attributes
    private val priorities = mutableListOf<String>()
    private var currentProvider = -1 // -1 means uninitialized NetworksOrder

    // Remote Config parameters
    private var isEnabledRemote = true
    private var parameters = AppOpenRemoteParameters.DEFAULT
    fun getRemoteParameters(): AppOpenRemoteParameters = parameters

    fun isEnabled(): Boolean = isEnabledRemote

    /**
     * Time of the last successful load; isAdAvailable treats an ad loaded more than four hours
     * before now as stale, and a timed restart resets this to 0.
     */
    private var loadSuccessTime = 0L

    /**
     * Bound to the looper of the constructing thread, so the wrapper must be created on a thread
     * that has a Looper or the !! throws; restart runnables run on that thread.
     */
    private val restartHandler = Handler(Looper.myLooper()!!)
    /**
     * Counts timed waterfall restarts since the last successful load; it is set straight to
     * MAX_RESTART_ATTEMPTS for errors that get no timed retry.
     */
    private var restartAttempts = 0
    /**
     * Start time of the latest loadAd waterfall; showAdIfAvailable uses it to allow a fresh
     * attempt one hour after an exhausted waterfall.
     */
    private var requestTime: Long = 0
    /**
     * Becomes true on the first successful show and from then on turns on the rate limit for shows
     * from resume.
     */
    private var displayedFirstAd = false

    private var appOpen: AppOpenAdBase? = null

    private var isFirstRequest: Boolean = true

    /**
     * Until the first load success, each fetch starts a performance trace named after the network
     * being tried, so the trace measures time to the first filled ad.
     */
    private var currentTrace: Trace? = null

    // Loading waterfall

    @Synchronized
    fun loadAd() {
        if (!isEnabledRemote) return // Disabled remotely or destroyed: don't accept ad requests
        // A ready ad blocks a new request only while it is still loaded and under four hours old;
        // otherwise the waterfall starts over.
        when (state) {
            State.LoadingAd, State.WaterfallError, State.Destroyed, State.ShowingAd -> return
            State.ReadyAd -> {
                if (isAdAvailable()) return
            }
            else -> {}
        }

        priorities.clear()
        priorities.addAll(factory.getCurrentNetworksOrder())
        // With an empty order currentProvider stays -1 and there is no network to try, so the
        // request ends here.
        currentProvider = if (priorities.isEmpty()) -1 else 0
        if (priorities.isEmpty()) return

        // Drops any pending timed restart so it cannot start a second waterfall on top of this
        // one.
        restartHandler.removeCallbacksAndMessages(null)

        this.requestTime = System.currentTimeMillis()

        fetchNewAd()
    }

    /**
     * Loads from the network at currentProvider, so callers set the index first; the result
     * arrives through the load listener, which either stores the ad or advances to the next
     * network.
     */
    private fun fetchNewAd() {
        this.appOpen = null
        if (!isEnabledRemote) {
            state = State.Idle
            return
        }
        this.state = State.LoadingAd
        val providerName = priorities[currentProvider]
        try {
            val ad = factory.create(providerName)
            if (isFirstRequest) {
                this.currentTrace = Trace.create("APP_OPEN_FIRST_SUCCESS_$providerName")
                currentTrace?.start()
            }
            ad.load(
                app = application,
                legacyPersonalizedAdsDisabled = consentModule.legacyPersonalizedAdsDisabled(),
                listener = buildLoadListener(),
                paidEventListener,
            )
        } catch (error: Throwable) {
            Timber.d("Error loading network $providerName => $error")
            // A throw while creating or starting the load is handled like a load failure, so the
            // waterfall moves on to the next network.
            onLoadError(BaseLoadError.EXCEPTION_BEFORE_LOAD)
        }
    }

    /**
     * Clearing isEnabledRemote keeps loadAd, fetchNewAd and the restart runnable from doing
     * anything, and clearing the handler drops any restart already queued.
     */
    @Synchronized
    fun onDestroy() {
        this.isEnabledRemote = false
        restartHandler.removeCallbacksAndMessages(null)
        appOpen = null
        state = State.Destroyed
    }

    // Showing ads

    @Synchronized
    fun showAdIfAvailable(activity: Activity, fromResume: Boolean): Boolean {
        // Returns false whenever no show is started, and otherwise whatever the stored ad's show
        // call reports.
        if (!isEnabledRemote) {
            Timber.d("Component disabled, ignoring show() request")
            return false
        }
        when (state) {
            State.LoadingAd, State.Idle, State.ShowingAd -> return false
            State.WaterfallError -> {
                // An exhausted waterfall is retried here only when repeated resume ads are on and
                // no timed restart remains; with requestTime 70 minutes ago, toHours gives 1, so
                // the state is reset and a new waterfall begins, but this call still returns
                // false.
                if (parameters.isEnabledShowOnResume && parameters.multipleAds && restartAttempts >= MAX_RESTART_ATTEMPTS) {
                    val elapsedTimeHours = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - requestTime)
                    if (requestTime != 0L && elapsedTimeHours >= 1) {
                        this.state = State.Idle
                        this.restartAttempts = 0
                        loadAd()
                    }
                }

                return false
            }
            State.Destroyed -> return false
            else -> {}
        }
        // If all good, check rate limit
        if (fromResume && this.parameters.isEnabledShowOnResume && this.displayedFirstAd) {
            // Without multipleAds, no second ad shows from resume.
            if (!parameters.multipleAds) {
                return false
            }

            var lastDisplayTimestamp = adPreferences.getTimestampForLastAppOpenDismissed()
            // When interstitials count, the later of the two dismissals is the reference point.
            if (affectsInterstitials) {
                val interstitialTime = adPreferences.getTimestampForLastInterstitialDismissed()
                lastDisplayTimestamp = max(lastDisplayTimestamp, interstitialTime)
            }

            val minutesInBetween = this.parameters.minutesBetweenBackgroundAds
            val timePassed = System.currentTimeMillis() - lastDisplayTimestamp
            // Whole minutes are floored: with a 10 minute gap and a dismissal 9 minutes 50 seconds
            // ago, 590000 / 60000 is 9, so the show is refused; a timestamp of 0 means nothing was
            // dismissed yet and skips the check.
            if (lastDisplayTimestamp != 0L && timePassed / 60_000L < minutesInBetween) {
                Timber.d("Can't show app open, X minutes haven't passed yet")
                return false
            }
        }
        val appOpen = this.appOpen
        if (appOpen == null) return false
        Timber.d("About to show AppOpen ad for activity=$activity")
        return appOpen.show(activity, listener = buildShowListener())
    }

    /**
     * Takes effect on the next call without cancelling or starting a load; setting isEnabled back
     * to true does not leave Destroyed, since loadAd and showAdIfAvailable still return on that
     * state.
     */
    fun updateRemoteParameters(
        isEnabled: Boolean,
        parameters: AppOpenRemoteParameters,
    ) {
        this.isEnabledRemote = isEnabled
        this.parameters = parameters
    }

    private fun isAdAvailable(): Boolean {
        // Four hours is the longest a loaded ad is reused before loadAd replaces it.
        return appOpen != null && appOpen!!.isAdLoaded() && isRequestStillValid(4)
    }

    private fun isRequestStillValid(hours: Long): Boolean =
        System.currentTimeMillis() - loadSuccessTime < TimeUnit.HOURS.toMillis(hours)

    @Synchronized
    fun isShowing(): Boolean = state == State.ShowingAd

    // Error handling of loading

    private fun onLoadError(error: BaseLoadError) {
        Timber.e("Error loading app open ad: $error")
        // Advances to the next network in the order fetched when this waterfall started.
        currentProvider += 1
        if (currentProvider < priorities.size) {
            fetchNewAd()
        } else {
            Timber.w("Reached end of app open ads queue")
            state = State.WaterfallError
            // The error from the last network decides whether a timed restart is scheduled.
            restartWaterfallWithDelay(error)
        }
    }

    private fun restartWaterfallWithDelay(error: BaseLoadError) {
        // These errors set attempts to the maximum, so no timed retry follows and only the
        // one-hour path in showAdIfAvailable can restart the waterfall.
        when (error) {
            BaseLoadError.NO_FILL,
            BaseLoadError.EXCEPTION_BEFORE_LOAD,
            BaseLoadError.INVALID_REQUEST -> {
                this.restartAttempts = MAX_RESTART_ATTEMPTS
                Timber.d("Will not retry App Open (error = $error)")
            }
            else -> {
                // With MAX_RESTART_ATTEMPTS at 3, the first two consecutive failed waterfalls each
                // schedule a restart after RESTART_DELAY_MS and the third stops; a load success
                // resets the count.
                restartAttempts += 1
                if (restartAttempts >= MAX_RESTART_ATTEMPTS) {
                    Timber.d("Reached maximum restart attempts")
                    return
                }
                this.restartHandler.removeCallbacksAndMessages(null)
                this.restartHandler.postDelayed(
                    {
                        if (this.isEnabledRemote) {
                            // The state is reset to Idle under the instance lock because loadAd
                            // returns at once on WaterfallError.
                            synchronized(this) {
                                appOpen?.destroy()
                                state = State.Idle
                                loadSuccessTime = 0
                                loadAd()
                            }
                        }
                    },
                    RESTART_DELAY_MS,
                )
            }
        }
    }

    // Active listeners

    private fun buildLoadListener(): AppOpenAdLoadListener =
        object : AppOpenAdLoadListener {
            override fun onLoadError(error: BaseLoadError) {
                // The trace is dropped without being stopped, so while isFirstRequest is still
                // true the next network's fetch starts a fresh one.
                currentTrace = null
                this@AppOpenAdsWrapper.onLoadError(error)
            }

            override fun onLoadSuccess(appOpenAdBase: AppOpenAdBase) {
                if (isFirstRequest) {
                    isFirstRequest = false
                    currentTrace?.stop()
                    currentTrace = null
                }
                // A success clears the restart count, so later failures get the full set of timed
                // retries again.
                this@AppOpenAdsWrapper.restartAttempts = 0
                appOpen = appOpenAdBase
                loadSuccessTime = System.currentTimeMillis()
                state = State.ReadyAd
            }
        }

    private fun buildShowListener(): AppOpenAdShowListener =
        object : AppOpenAdShowListener {
            override fun onShowSuccess() {
                this@AppOpenAdsWrapper.state = State.ShowingAd
                // From here on, shows from resume go through the rate limit in showAdIfAvailable.
                this@AppOpenAdsWrapper.displayedFirstAd = true
                appOpenEvents.onShowSuccess()
            }

            // Only logs; the state and the stored ad are left as they were.
            override fun onShowFailed(error: String) {
                Timber.e(error)
            }

            override fun onDismiss() {
                appOpen = null
                state = State.Idle

                val id = System.currentTimeMillis()
                // This dismissal time is the reference for the minutes-between-ads check on the
                // next resume show.
                adPreferences.setTimestampForLastAppOpenDismissed(id)

                if (parameters.isEnabledShowOnResume && parameters.multipleAds) {
                    if (getSessionsCounter() >= parameters.showOnResumeAfterSession) {
                        // Loads the next ad from the network at currentProvider, the one that last
                        // filled, reusing the existing order instead of fetching a new one through
                        // loadAd.
                        fetchNewAd()
                    }
                }
            }
        }



    /**
     * LoadingAd moves to ReadyAd on success or to WaterfallError after the last network fails,
     * ShowingAd returns to Idle on dismissal, and a timed restart moves WaterfallError back to
     * Idle.
     */
    enum class State {
        Idle,
        LoadingAd,
        WaterfallError,
        ReadyAd,
        ShowingAd,
        Destroyed
    }

    companion object {
        private const val MAX_RESTART_ATTEMPTS = 3
        private const val RESTART_DELAY_MS = 10_000L
    }
}
