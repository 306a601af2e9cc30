/*
 * Manages interstitial ads by loading one network at a time, in the order given by
 * `factory.currentNetworksOrder`, and showing the loaded ad when the click and time rules allow
 * it. `fetchInterstitial` restarts this waterfall and `load` creates and starts one network's ad.
 * The ad calls back into `onLoadSuccess` or `onLoadError`, which advance `networksIndex` or act on
 * a show request parked in `nextInterstitialOrigin` while loading. `onStart` must supply the
 * activity before anything loads, and `onStop` and `onDestroy` cancel the two handlers' pending
 * work. A timeout watchdog keeps re-posting itself while running and restarts the waterfall
 * whenever no ad is loaded when it fires.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import kotlin.math.max
import timber.log.Timber

class InterstitialWrapper(
    private val appOpenAffectsInterstitials: Boolean,
    factory: InterstitialFactory,
    dynamicParameters: InterstitialDynamicParameters,
    consentModule: AdsConsent,
    adPreferences: AdPreferencesUseCase,
    paidEventListener: AdsPaidEventListener,
    interstitialEvents: InterstitialEvents
) : InterstitialBaseWrapper(
    factory,
    dynamicParameters,
    consentModule,
    adPreferences,
    paidEventListener,
    interstitialEvents
), InterstitialListener {

    private var activity: Activity? = null

    private var interstitial: InterstitialBase? = null

    private var isRunning: Boolean = false

    /**
     * `Looper.myLooper()!!` throws if the wrapper is built on a thread without a Looper, so
     * construction must happen on such a thread; the timeout callbacks then run on that thread.
     */
    private val timeoutHandler: Handler = Handler(Looper.myLooper()!!)

    private val restartHandler: Handler = Handler(Looper.myLooper()!!)

    /**
     * Index into `networksLoadingOrder` of the network currently being tried; `onLoadError`
     * advances it and `resetState` returns it to 0.
     */
    private var networksIndex: Int

    private var networksLoadingOrder: MutableList<String>

    private var loadingState: LoadingState

    /**
     * A show request that arrived while loading; `onLoadSuccess` shows the ad for it when it is
     * not None.
     */
    private var nextInterstitialOrigin: InterstitialOrigin

    private var checkTwoMinutesCap: Boolean

    /**
     * While true, `showInterstitial` ignores the click and time rules; a successful show or an
     * app-open ad clears it, and `onDestroy` sets it again.
     */
    private var isSessionFirstInterstitial: Boolean

    private val clicksAndTimeOperator: String
        get() {
            // Used only as text in the rule log line written by `printInterstitialRules`.
            return when (dynamicParameters.clicksAndTimeCombination) {
                InterstitialsCombinationRule.OR -> "OR"
                InterstitialsCombinationRule.AND -> "AND"
            }
        }

    private val isCanLoadInterstitials: Boolean
        get() {
            // Only the time-to-first-interstitial rule gates loading; clicks and dismissal time
            // are checked only when showing.
            val loadingEnabled =
                reachedActivationForFirstInterstitial(System.currentTimeMillis())
            return loadingEnabled
        }

    init {
        this.networksIndex = 0
        this.networksLoadingOrder = mutableListOf()
        this.loadingState = LoadingState.NotLoaded
        this.nextInterstitialOrigin = InterstitialOrigin.None
        this.checkTwoMinutesCap = false
        this.isSessionFirstInterstitial = true
        // The persisted zapping click count restarts at 0 every time a wrapper is constructed.
        resetClickCount()
    }

    @Synchronized
    override fun canLoadInterstitials(): Boolean = isCanLoadInterstitials

    override fun onAppOpenDisplayed() {
        if (appOpenAffectsInterstitials) {
            Timber.d("Cancelling session first interstitial")
            isSessionFirstInterstitial = false
            adPreferences.resetInterstitialRules(1)
        }
    }

    @Synchronized
    override fun onCreate() {
        isRunning = false
    }

    @Synchronized
    override fun onDestroy() {
        // Handler callbacks are removed so neither the watchdog nor a delayed restart can fetch
        // again after destruction.
        destroyInterstitial()
        resetState()
        timeoutHandler.removeCallbacksAndMessages(null)
        restartHandler.removeCallbacksAndMessages(null)
        isRunning = false
        isSessionFirstInterstitial = true
    }

    override fun onDismiss() {
        val now = System.currentTimeMillis()
        // This timestamp is what `showInterstitial` measures `fixedTimeBetweenInterstitialsMillis`
        // against.
        adPreferences.setTimestampForLastInterstitialDismissed(now)

        checkTwoMinutesCap = true

        // Forced, so the next ad starts loading even though the dismissed one may still be in the
        // Loaded state.
        fetchInterstitial(true)
    }

    override fun onLoadError() {
        // Errors are ignored unless a load is in progress, so a late error reported after the
        // state has moved on does not advance the waterfall.
        if (activity == null || networksLoadingOrder.isEmpty() || loadingState != LoadingState.Loading) return

        val firstIndex = 0
        // With 3 networks, a failure at index 2 gives (2+1).mod(3) = 0, meaning every network has
        // failed once.
        networksIndex =
            (networksIndex + 1).mod(networksLoadingOrder.size)
        val noPreviousProvider = networksIndex == firstIndex

        if (noPreviousProvider) {
            /*
             * If we have tried to load all ad providers,
             * restart the waterfall later.
             */
            if (nextInterstitialOrigin != InterstitialOrigin.None) {
                nextInterstitialOrigin = InterstitialOrigin.None
                interstitialEvents.onShowFailed()
            }
            loadingState = LoadingState.LoadError
            restartWaterfallWithDelay()
        } else {
            // The next network gets a fresh timeout window before its load starts.
            startTimeoutTimer()
            load()
        }

    }

    override fun onLoadSuccess() {
        if (activity == null || networksLoadingOrder.isEmpty()) return
        // The local copy lets the nullable field be used as non-null in the `show` call.
        val interstitial = interstitial ?: return

        // The success time is what `checkIsStale` later compares against.
        loadingState = LoadingState.Loaded(System.currentTimeMillis())

        val networkName = networksLoadingOrder[networksIndex]
        Timber.d("Interstitial for \"$networkName\" loaded")

        val origin = nextInterstitialOrigin
        if (origin != InterstitialOrigin.None) {
            // A request that completes after `onStop` is reported as failed rather than shown.
            if (!isRunning) {
                interstitialEvents.onShowFailed()
                return
            }

            show(interstitial, origin)
            nextInterstitialOrigin = InterstitialOrigin.None
        }
    }

    @Synchronized
    override fun onStart(activity: Activity) {
        this.activity = activity
        isRunning = true
        checkTwoMinutesCap = false

        // Before the activation time, neither a preload nor the timeout watchdog is started.
        if (!isCanLoadInterstitials) {
            Timber.d("Ignoring preload request. User hasn't reached condition \"time to first interstitial\"")
            return
        }

        interstitialEvents.onLoadStart()
        // Not forced, so an existing loaded ad younger than one hour is kept.
        fetchInterstitial(false)
        startTimeoutTimer()
    }

    @Synchronized
    override fun onStop() {
        // The loaded ad and the activity reference are kept, so a fresh ad can be reused by the
        // next `onStart`.
        resetState()
        timeoutHandler.removeCallbacksAndMessages(null)
        restartHandler.removeCallbacksAndMessages(null)
        isRunning = false
        checkTwoMinutesCap = false
    }

    @Synchronized
    override fun showInterstitial() {
        if (activity == null) return
        if (!isRunning) return

        val now = System.currentTimeMillis()

        val activatedTime = reachedActivationForFirstInterstitial(now)
        if (!activatedTime) {
            Timber.d("Can't show interstitial (first minutes condition)")
            return
        }

        val interstitial = interstitial
        // Without an ad, a fetch starts only from NotLoaded; the Loading and LoadError states
        // already have a watchdog or a restart pending.
        if (interstitial == null) {
            if (loadingState == LoadingState.NotLoaded) {
                fetchInterstitial(true)
            }
            return
        }

        // Every call that passes the checks above counts as a click and is persisted, even when
        // nothing ends up shown.
        val clickCount = incrementAndGetClickCount()
        val lastShow = adPreferences.getTimestampForLastInterstitialDismissed()

        this.checkTwoMinutesCap = false

        val reachedClicks = clickCount >= dynamicParameters.clicksNeededForZappingInterstitial
        // A last-dismissed value of -1 means no ad was dismissed yet, so the time rule is unmet;
        // with 60000 ms required and 45000 ms elapsed it is also unmet.
        val reachedTime =
            !(lastShow == -1L || now - lastShow < dynamicParameters.fixedTimeBetweenInterstitialsMillis)

        printInterstitialRules(now)
        // With 3 clicks needed, a count of 3 and the time rule unmet, OR shows the ad and AND does
        // not.
        val shouldShow = when (dynamicParameters.clicksAndTimeCombination) {
            InterstitialsCombinationRule.OR -> (reachedClicks || reachedTime)
            InterstitialsCombinationRule.AND -> (reachedClicks && reachedTime)
        }

        if (shouldShow || isSessionFirstInterstitial) {
            // Clicks take precedence when both rules are met; a first-of-session show with neither
            // rule met is labelled Timer.
            val origin = if (reachedClicks) {
                InterstitialOrigin.Zapping
            } else {
                // If it wasn't because of zapping, we assume it was by timer
                InterstitialOrigin.Timer
            }

            when (loadingState) {
                LoadingState.NotLoaded -> {
                    nextInterstitialOrigin = InterstitialOrigin.None
                    interstitialEvents.onShowFailed()
                }
                // The origin is parked here and `onLoadSuccess` shows the ad once loading
                // finishes.
                LoadingState.Loading -> nextInterstitialOrigin = origin
                is LoadingState.Loaded -> {
                    nextInterstitialOrigin = InterstitialOrigin.None
                    show(interstitial, origin)
                }
                LoadingState.LoadError -> {
                    nextInterstitialOrigin = InterstitialOrigin.None
                    interstitialEvents.onShowFailed()
                }
            }
        }
    }

    /**
     * Check if [loaded] is at least 1 hour old at <[now]>.
     */
    private fun checkIsStale(now: Long, loaded: LoadingState.Loaded): Boolean =
        now - loaded.successTimestamp >= 3_600_000L

    /**
     * Setting NotLoaded here is what lets `load` proceed past its Loaded guard.
     */
    private fun destroyInterstitial() {
        interstitial?.destroy()
        interstitial = null
        loadingState = LoadingState.NotLoaded
    }

    /**
     * The incremented value is written back to preferences before it is returned.
     */
    private fun incrementAndGetClickCount(): Int =
        (adPreferences.getZappingClickCount() + 1)
            .also { newCount -> adPreferences.setZappingClickCount(newCount) }

    /**
     * Example: an ad loaded 30 minutes ago is kept, one loaded 61 minutes ago is reloaded, and
     * `force` always reloads.
     */
    private fun fetchInterstitial(force: Boolean) {
        val previousState = loadingState

        val now = System.currentTimeMillis()
        val interstitial = interstitial
        if (force || interstitial == null) {
            // Forced, or no interstitial yet: load one.
        } else when (previousState) {
            is LoadingState.Loaded ->
                // We check if current loaded interstitial is outdated
                if (checkIsStale(now, previousState)) {
                    // If it is outdated we reload
                } else {
                    // Otherwise we do nothing
                    return
                }
            LoadingState.Loading -> {
                // Already loading, wait for the result
                return
            }
            LoadingState.LoadError -> {
                // Loading with error. Reload.
            }
            LoadingState.NotLoaded -> {
                // Not loaded yet. Load.
            }
        }

        // The waterfall restarts from index 0 with a fresh copy of the factory's current order,
        // and any delayed restart is cancelled so it cannot trigger a second fetch.
        destroyInterstitial()
        resetState()
        networksLoadingOrder.clear()
        networksLoadingOrder.addAll(factory.currentNetworksOrder)
        restartHandler.removeCallbacksAndMessages(null)

        load()
    }

    private fun load() {
        val activity = activity ?: return
        val networksSize = networksLoadingOrder.size
        if (networksSize == 0) return
        // This guard stops a second load while an ad is already loaded.
        if (loadingState is LoadingState.Loaded) return

        destroyInterstitial()
        loadingState = LoadingState.Loading

        val networkName = networksLoadingOrder[networksIndex]
        try {
            Timber.d("Loading interstitial for \"$networkName\"")
            // When `createInterstitial` returns null, `!!` throws, and the catch treats that like
            // any other failed load, moving on to the next network.
            val base = factory.createInterstitial(networkName)
            interstitial = base
            base!!.load(
                activity,
                consentModule.legacyPersonalizedAdsDisabled(),
                this,
                paidEventListener,
                ""
            )
        } catch (e: Exception) {
            Timber.e(e, "Error when loading interstitial for \"$networkName\"")
            // This call is synchronous, so a chain of networks failing immediately recurses
            // through `load` until the index wraps and a delayed restart is scheduled.
            onLoadError()
        }
    }


    /**
     * Only logs. Example: 5 clicks needed with 2 counted prints 3 left, and 60000 ms required with
     * 20000 ms since dismissal prints 40 seconds.
     */
    private fun printInterstitialRules(now: Long) {
        val clicks = dynamicParameters.clicksNeededForZappingInterstitial
        val fixedTimeInterstitial = dynamicParameters.fixedTimeBetweenInterstitialsMillis
        val currentClicks = adPreferences.getZappingClickCount()
        val timeLastInterstitial = adPreferences.getTimestampForLastInterstitialDismissed()
        val remainingClicks = clicks - currentClicks
        val remainingTime = fixedTimeInterstitial - (now - timeLastInterstitial)

        val getNumberClicks = max(0, remainingClicks)
        val getSecondsWaiting =
            if (timeLastInterstitial == -1L) {
                // With no dismissal recorded, the remaining time is printed as `Long.MAX_VALUE`.
                Long.MAX_VALUE
            } else {
                max(0L, remainingTime) / 1000
            }
        if (isSessionFirstInterstitial) {
            Timber.d("Next interstitial at: now (session just started)")
        } else {
            Timber.d("Next interstitial at: $getNumberClicks clicks left $clicksAndTimeOperator $getSecondsWaiting seconds left")
        }
    }

    private fun reachedActivationForFirstInterstitial(now: Long): Boolean {
        val firstLaunchTime = adPreferences.getFirstLaunchTimestamp()

        // A missing first-launch time (-1), or one in the future, allows interstitials
        // immediately.
        if (firstLaunchTime == -1L) {
            return true
        } else if (firstLaunchTime > now) {
            return true
        }

        // Example: with 300000 ms required and first launch 120000 ms ago, this returns false.
        return now - firstLaunchTime >= dynamicParameters.timeToFirstInterstitialMillis
    }

    private fun resetClickCount() {
        adPreferences.setZappingClickCount(0)
    }

    private fun resetState() {
        networksIndex = 0
        nextInterstitialOrigin = InterstitialOrigin.None
    }

    /**
     * Only one restart is ever pending, and it fires only if the wrapper is still running after
     * `RESTART_DELAY_MS` (10000 ms).
     */
    private fun restartWaterfallWithDelay() {
        val delayMs = RESTART_DELAY_MS
        restartHandler.removeCallbacksAndMessages(null)
        restartHandler.postDelayed({
            if (isRunning) fetchInterstitial(true)
        }, delayMs)
    }

    private fun show(base: InterstitialBase, origin: InterstitialOrigin) {
        if (!isRunning) return
        val activity = activity ?: return

        // On success the click count and the session flag reset, and `onDisplayed` is posted to
        // the main looper; a failed show forces a new waterfall.
        val success = base.show(activity)
        if (success) {
            isSessionFirstInterstitial = false
            resetClickCount()
            Timber.d("Showing interstitial for origin $origin!")
            Handler(Looper.getMainLooper()).post {
                interstitialEvents.onDisplayed()
            }
        } else {
            fetchInterstitial(true)
        }
    }

    /**
     * The callback re-posts itself while running, so it acts as a recurring watchdog rather than a
     * single timeout; clearing `timeoutHandler` or stopping ends it.
     */
    private fun startTimeoutTimer() {
        val timeoutTime = dynamicParameters.testWaterfallTimeoutMillis()

        timeoutHandler.removeCallbacksAndMessages(null)
        timeoutHandler.postDelayed({
            if (isRunning) {
                // Any state other than Loaded when the timer fires restarts the waterfall from the
                // first network.
                val needsSwap = when (loadingState) {
                    is LoadingState.Loaded -> false
                    LoadingState.Loading -> true
                    LoadingState.LoadError -> true
                    LoadingState.NotLoaded -> true
                }

                if (needsSwap) {
                    // app timeout
                    fetchInterstitial(true)
                    Timber.e("Interstitial took to long to load (app TIMEOUT). Retrying...")
                }

                startTimeoutTimer()
            }
        }, timeoutTime)
    }

    companion object {

        const val RESTART_DELAY_MS: Long = 10_000

        const val RETRY_TIME_MS: Long = 86_400_000
    }

    /**
     * Only `Loaded` carries data: the success time used for the one-hour staleness check.
     */
    sealed interface LoadingState {

        object NotLoaded : LoadingState

        object Loading : LoadingState

        data class Loaded(val successTimestamp: Long) : LoadingState

        object LoadError : LoadingState
    }

}
