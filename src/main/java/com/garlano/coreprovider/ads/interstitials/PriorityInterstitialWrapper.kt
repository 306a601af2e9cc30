/*
 * Keeps one interstitial request per configured network, preloads them in parallel while an
 * activity is started, and shows the highest-priority ready ad when a show call passes the
 * first-launch delay and the click and time rules. onStart stores the activity and fetches every
 * request. The per-request listener moves each RequestInfo through LOADING, LOADED or LOAD_ERROR,
 * schedules retries on a handler keyed by that request, and refetches after dismissal. When a show
 * is asked for while the chosen ad is still loading, loadingInterstitialOrigin keeps the origin so
 * a later load callback can show it. The listener callbacks and the synchronized lifecycle and
 * show methods lock on the same wrapper instance.
 */
package com.garlano.coreprovider.ads.interstitials

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garlano.coreprovider.consent.AdsConsent
import com.garlano.coreprovider.ads.listeners.AdsPaidEventListener
import com.garlano.coreprovider.ads.listeners.InterstitialEvents
import com.garlano.coreprovider.ads.interstitials.factory.InterstitialFactory
import com.garlano.coreprovider.preferences.AdPreferencesUseCase
import timber.log.Timber
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal class PriorityInterstitialWrapper(
    private val settingWaitForPremium: Boolean,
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
) {
    /**
     * Origin of a show call that is waiting for a load to finish; None means no show is pending,
     * and load callbacks only auto-show when it is not None.
     */
    private var loadingInterstitialOrigin: InterstitialOrigin
    private var activity: Activity? = null

    private var checkTwoMinutesCap = false
    private var isRunning: Boolean = false
    private val interstitials: List<RequestInfo>
    /**
     * While true, showInterstitial ignores the click and time conditions; it is cleared by a
     * successful show or an app-open display, and set again by onDestroy.
     */
    private var isSessionFirstInterstitial: Boolean

    /**
     * Bound to the looper of the constructing thread, so the wrapper must be built on a thread
     * that has a looper; retries are posted with each request as token so they can be cancelled
     * one request at a time.
     */
    private val retryRequestHandler: Handler

    init {
        // The persisted click count starts from zero each time a wrapper is created.
        resetClickCount()
        interstitials = buildRequests(factory)
        loadingInterstitialOrigin = InterstitialOrigin.None
        isSessionFirstInterstitial = true
        retryRequestHandler = Handler(Looper.myLooper()!!)
    }

    // Automatic show (internal origin only) -> if fails, call loadingInterstitialOrigin = InterstitialOrigin.None
    // Auto show is only called to display an interstitial that is NOT loading, so we set loadingInterstitialOrigin to None
    private fun automaticShow(interstitial: RequestInfo, showOrigin: InterstitialOrigin) {
        if (!isRunning) {
            interstitialEvents.onShowFailed()
            return
        }

        show(interstitial, showOrigin)

        loadingInterstitialOrigin = InterstitialOrigin.None
    }

    private fun buildListener(request: RequestInfo): InterstitialListener =
        object : InterstitialListener {
            override fun onDismiss() {
                // Locks on the wrapper, not the anonymous listener, so callbacks exclude the
                // @Synchronized methods.
                synchronized(this@PriorityInterstitialWrapper) {
                    val currentTime = System.currentTimeMillis()
                    // This timestamp is what the time window in showInterstitial measures from.
                    adPreferences.timestampForLastInterstitialDismissed = currentTime
                    checkTwoMinutesCap = true
                    // Passing true destroys the shown ad before loading a replacement for the same
                    // network.
                    fetchNewInterstitial(true, request)
                }
            }

            override fun onLoadError() {
                synchronized(this@PriorityInterstitialWrapper) {
                    if (activity == null) return

                    // Drops callbacks for requests that are no longer loading, such as a late
                    // failure after the request was destroyed or already marked as failed.
                    if (request.state != RequestState.LOADING) return

                    Timber.d("Interstitial for \"${request.networkNickname}\" failed (attempts=${request.loadAttempts})")
                    request.setError()

                    // Schedules the next attempt before deciding about the pending show, so a
                    // failed network keeps retrying either way.
                    retryInterstitial(request)

                    var fireFailure = false
                    if (loadingInterstitialOrigin != InterstitialOrigin.None) {
                        fireFailure = true
                        if (settingWaitForPremium) {
                            // When waiting for the premium network, only a premium failure lets a
                            // pending show fall back to whichever other ad is ready; other
                            // networks failing leave the pending show waiting.
                            if (request == premium) {
                                val readyRequest = getReadyInterstitialWithHighestPriority()
                                if (readyRequest != null) {
                                    fireFailure = false
                                    automaticShow(readyRequest, loadingInterstitialOrigin)
                                }
                            }
                        }
                    }

                    // Without waiting for premium, any network failing while a show is pending
                    // ends that show with onShowFailed.
                    if (fireFailure) {
                        loadingInterstitialOrigin = InterstitialOrigin.None
                        interstitialEvents.onShowFailed()
                    }
                }
            }

            override fun onLoadSuccess() {
                synchronized(this@PriorityInterstitialWrapper) {
                    if (activity == null) return

                    request.setSuccess(System.currentTimeMillis())
                    Timber.d("Interstitial for \"${request.networkNickname}\" loaded (priority=${request.priority})")

                    if (loadingInterstitialOrigin != InterstitialOrigin.None) {
                        if (settingWaitForPremium) {
                            // With wait-for-premium, only the premium network loading triggers the
                            // pending show; other networks that finish just stay ready.
                            if (request == premium) {
                                automaticShow(request, loadingInterstitialOrigin)
                            }
                        } else {
                            automaticShow(request, loadingInterstitialOrigin)
                        }
                    }
                }
            }
        }

    /**
     * The list order follows the factory configurations, so the first entry is the one treated as
     * premium.
     */
    private fun buildRequests(factory: InterstitialFactory): List<RequestInfo> =
        factory.configurations
            .map { it.nickname }
            .map { RequestInfo(it) }

    /**
     * Earlier positions in currentNetworksOrder get higher priority: index 0 gives 100, index 2
     * gives 98. A network absent from the order gives null, and loadInterstitial then skips it.
     */
    private fun calculatePriority(networkName: String): Int? {
        val index = factory.currentNetworksOrder.indexOf(networkName)

        return if (index == -1) {
            null
        } else {
            MAX_NETWORK_ORDERING - index
        }
    }

    private fun destroyAllRequests() {
        interstitials
            .forEach { it.destroy() }
    }

    /**
     * With cleanupRetries true, every pending retry is dropped and every request is destroyed and
     * reloaded; with false, each request is only refetched if its state allows.
     */
    private fun fetchAllInterstitials(cleanupRetries: Boolean) {
        if (cleanupRetries) {
            retryRequestHandler.removeCallbacksAndMessages(null)
        }

        interstitials.forEach {
            fetchNewInterstitial(cleanupRetries, it)
        }
    }

    private fun fetchNewInterstitial(cleanupRetries: Boolean, request: RequestInfo) {
        val activity = activity ?: return

        val now = System.currentTimeMillis()

        if (cleanupRetries) {
            request.destroy()
        } else {
            // A failed request below MAX_LOAD_ATTEMPTS falls through and reloads immediately with
            // its attempt count kept; at or above it, the request is only reset once 5 minutes
            // have passed since its last load began.
            when (request.state) {
                RequestState.LOAD_ERROR -> {
                    if (request.loadAttempts >= MAX_LOAD_ATTEMPTS) {
                        // Retries will be stopped after certain number of retry attempts.
                        // But some adapters will never call failure callbacks and we will never
                        // know that they have failed. To cover that cases, we will remove them
                        // from the manager if they haven't received the callback in more than 5 minutes
                        val durationLoading = now - request.loadingTimestamp
                        val isStale = TimeUnit.MILLISECONDS.toMinutes(durationLoading) >= 5L

                        if (!isStale) {
                            Timber.d("Throttled interstitial request (${request.networkNickname}) from LOAD_ERROR")
                            return
                        }

                        request.destroy()
                    }
                }
                RequestState.LOADED -> {
                    // Don't create a new interstitial if current is ready for show.
                    // Interstitial will automatically fetch the new one when ad is showed
                    if (!checkIsStale(now, request.successTimestamp!!)) {
                        return
                    }
                    // If cached request is stale, refetch it
                }
                RequestState.LOADING -> {
                    // Adapter is already loading.
                    // Ignoring to not mess up internal retries count
                    return
                }
                RequestState.NOT_LOADED -> {
                    request.destroy()
                }
            }
        }

        // Cancels any retry already queued for this request so the direct load below does not race
        // with it.
        retryRequestHandler.removeCallbacksAndMessages(request.handlerToken)
        loadInterstitial(activity, request, buildListener(request))
    }

    private val clicksAndTimeOperator: String
        get() = when (dynamicParameters.clicksAndTimeCombination) {
            InterstitialsCombinationRule.OR -> "OR"
            InterstitialsCombinationRule.AND -> "AND"
        }

    /**
     * The request built from the first factory configuration.
     */
    private val premium: RequestInfo
        get() = interstitials.first()

    private fun getReadyInterstitialWithHighestPriority(): RequestInfo? {
        // Among ready requests the highest priority wins; on a tie maxByOrNull keeps the earliest
        // one in list order.
        return interstitials
            .filter { it.isReady }
            .maxByOrNull { it.priority }
    }

    /**
     * Persists the incremented count in preferences, so clicks accumulate across calls until a
     * show resets them.
     */
    private fun incrementAndGetClickCount(): Int {
        val newValue = adPreferences.zappingClickCount + 1
        adPreferences.zappingClickCount = newValue
        return newValue
    }

    private fun isAnyRequestLoading(): Boolean = interstitials.any { it.isLoading }

    private fun loadInterstitial(activity: Activity, request: RequestInfo, listener: InterstitialListener) {
        if (!isRunning) return

        val networkName = request.networkNickname
        // The request is left untouched when its network has no position in the current order.
        val priority = calculatePriority(networkName) ?: return

        Timber.d("Loading interstitial for \"$networkName\" (priority=$priority)")
        try {
            val interstitial = factory.createInterstitial(networkName)
            interstitial.load(
                activity,
                consentModule.legacyPersonalizedAdsDisabled(),
                listener,
                paidEventListener,
                "parallel"
            )
            // Marked as loading only after load() returned; if creation or load throws, the
            // listener error path runs instead.
            request.setLoading(interstitial, priority)
        } catch (e: Exception) {
            Timber.e(e, "Error when loading interstitial for \"$networkName\"")
            // onLoadError returns early here unless the request is already LOADING from an earlier
            // attempt.
            listener.onLoadError()
        }
    }

    private fun printInterstitialRules(currentTime: Long) {
        val clicksNeeded = dynamicParameters.clicksNeededForZappingInterstitial
        val msBetweenInterstitials = dynamicParameters.fixedTimeBetweenInterstitialsMillis
        val clicks = adPreferences.zappingClickCount
        val lastInterstitial = adPreferences.timestampForLastInterstitialDismissed

        val remainingClicks = max(0, clicksNeeded - clicks)
        // -1 means no interstitial has been dismissed yet. Example: 120000 ms between
        // interstitials and a dismissal 45000 ms ago leaves 75 seconds.
        val remainingSeconds = when (lastInterstitial) {
            -1L -> Long.MAX_VALUE
            else -> max(0L, msBetweenInterstitials - (currentTime - lastInterstitial)) / 1000
        }

        if (isSessionFirstInterstitial) {
            Timber.d("Next interstitial at: now (session just started)")
        } else {
            Timber.d("Next interstitial at: $remainingClicks clicks left $clicksAndTimeOperator $remainingSeconds seconds left")
        }
    }

    /**
     * Allowed when no first launch is recorded or its timestamp lies in the future; otherwise the
     * elapsed time must reach the threshold, e.g. a 300000 ms threshold with 200000 ms elapsed
     * gives false.
     */
    private fun reachedActivationForFirstInterstitial(currentTime: Long): Boolean {
        val firstLaunchTimestamp = adPreferences.firstLaunchTimestamp

        return when {
            firstLaunchTimestamp == -1L -> true
            firstLaunchTimestamp > currentTime -> true
            else -> {
                (currentTime - firstLaunchTimestamp) >= dynamicParameters.timeToFirstInterstitialMillis
            }
        }
    }

    private fun resetClickCount() {
        adPreferences.zappingClickCount = 0
    }

    private fun retryInterstitial(request: RequestInfo) {
        val activity = activity ?: return

        val listener = buildListener(request)

        // loadAttempts was already incremented by setLoading, so the first failure (1) retries
        // after 3 s, the second (2) after 10 s, and the third (3) stops retrying.
        val interval = when {
            request.loadAttempts <= 1 -> 3000L
            request.loadAttempts >= 3 -> {
                Timber.d("Stopped retrying interstitial \"${request.networkNickname}\" at loadAttempts=${request.loadAttempts}.")
                return
            }
            else -> 10000L
        }

        // The retry calls loadInterstitial directly, so the request is not reset and loadAttempts
        // keeps counting up.
        val retryRunnable = {
            loadInterstitial(activity, request, listener)
        }

        retryRequestHandler.postAtTime(
            retryRunnable,
            request.handlerToken,
            SystemClock.uptimeMillis() + interval
        )
    }

    private fun show(request: RequestInfo, origin: InterstitialOrigin) {
        if (!isRunning) return

        val activity = activity ?: return

        // Callers pass only requests they have checked as ready, so the ad object is present.
        val factoryInterstitial = request.interstitial!!

        // A successful show clears the first-session flag and the click count; a refused show
        // destroys the request and loads a fresh ad for it.
        if (factoryInterstitial.show(activity)) {
            isSessionFirstInterstitial = false

            resetClickCount()

            Timber.d("Showing interstitial! (name=${request.networkNickname}, origin=$origin, priority=${request.priority})")

            // onDisplayed is posted to the main looper whatever thread show() runs on.
            Handler(Looper.getMainLooper()).post {
                interstitialEvents.onDisplayed()
            }
        } else {
            fetchNewInterstitial(true, request)
        }
    }

    @Synchronized
    override fun canLoadInterstitials() = reachedActivationForFirstInterstitial(System.currentTimeMillis())

    override fun onAppOpenDisplayed() {
        // Treats the app-open ad as this session's first ad, so the next interstitial must meet
        // the normal click and time rules.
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
        // Also sets isSessionFirstInterstitial back to true, so the next session's first show call
        // ignores the click and time rules.
        destroyAllRequests()
        retryRequestHandler.removeCallbacksAndMessages(null)
        loadingInterstitialOrigin = InterstitialOrigin.None
        isRunning = false

        isSessionFirstInterstitial = true
    }

    @Synchronized
    override fun onStart(activity: Activity) {
        this.activity = activity
        isRunning = true
        checkTwoMinutesCap = false
        loadingInterstitialOrigin = InterstitialOrigin.None

        if (!canLoadInterstitials()) {
            Timber.d("Ignoring preload request. User hasn't reached condition \"time to first interstitial\"")
            return
        }

        interstitialEvents.onLoadStart()

        // false keeps ads that are already loaded and not stale, so returning to the activity does
        // not discard them.
        fetchAllInterstitials(false)
    }

    @Synchronized
    override fun onStop() {
        // Loaded ads and the activity reference are kept; only pending retries and any pending
        // show are dropped.
        retryRequestHandler.removeCallbacksAndMessages(null)
        loadingInterstitialOrigin = InterstitialOrigin.None
        isRunning = false
        checkTwoMinutesCap = false
    }

    @Synchronized
    override fun showInterstitial() {
        if (activity == null) return

        if (!isRunning) return

        val now = System.currentTimeMillis()

        if (!reachedActivationForFirstInterstitial(now)) {
            Timber.d("Can't show interstitial (first minutes condition)")
            // We caught an interstitial call but this session is still within the non ads window
            // Therefore we should cancel the call.
            return
        }

        // If any request has no ad yet, load the requests that need it. The call is skipped, and
        // no click is counted, only when no request has an ad or load under way.
        if (interstitials.any { it.isNotLoaded }) {
            fetchAllInterstitials(false)
            if (interstitials.all { it.isNotLoaded }) return
        }

        // Counted only after the activation and load checks above, so calls rejected there add no
        // click.
        val clicks = incrementAndGetClickCount()
        val lastInterstitial = adPreferences.timestampForLastInterstitialDismissed
        checkTwoMinutesCap = false

        val isWithinClicksWindow = clicks >= dynamicParameters.clicksNeededForZappingInterstitial
        val msBetweenInterstitials = dynamicParameters.fixedTimeBetweenInterstitialsMillis
        // The time rule never passes before any interstitial has been dismissed, since the
        // timestamp is then -1.
        val isWithinTimeWindow = lastInterstitial != -1L &&
                (now - lastInterstitial >= msBetweenInterstitials)

        printInterstitialRules(now)

        val interstitialConditionMet = when (dynamicParameters.clicksAndTimeCombination) {
            InterstitialsCombinationRule.OR -> {
                isWithinClicksWindow || isWithinTimeWindow
            }
            InterstitialsCombinationRule.AND -> {
                isWithinClicksWindow && isWithinTimeWindow
            }
        }
        if (interstitialConditionMet || isSessionFirstInterstitial) {
            // Zapping when the click threshold is met, otherwise Timer, including a first-session
            // show that met neither rule. Example: 5 clicks needed and the count reaching 5 gives
            // Zapping.
            val origin = if (isWithinClicksWindow) {
                InterstitialOrigin.Zapping
            } else {
                InterstitialOrigin.Timer
            }

            val premium = premium
            val loadedInterstitial = getReadyInterstitialWithHighestPriority()
            if (settingWaitForPremium) {
                if (premium.isReady) {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    show(premium, origin)
                } else if (premium.isLoading) {
                    // No failure is reported here; onLoadSuccess or onLoadError on the premium
                    // request later resolves the pending show.
                    loadingInterstitialOrigin = origin
                } else if (loadedInterstitial != null) {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    show(loadedInterstitial, origin)
                } else {
                    // should never go here because first attempt will call for premium
                    // to be ready. If it is not ready, it will be refetched
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    interstitialEvents.onShowFailed()
                }
            } else {
                if (loadedInterstitial != null) {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    show(loadedInterstitial, origin)
                } else if (isAnyRequestLoading()) {
                    loadingInterstitialOrigin = origin
                } else {
                    loadingInterstitialOrigin = InterstitialOrigin.None
                    interstitialEvents.onShowFailed()
                }
            }
        }
    }

    /**
     * An ad counts as stale once 3600000 ms have passed since it loaded.
     */
    private fun checkIsStale(currentTime: Long, loadedTime: Long): Boolean {
        // If 60 minutes of inactivity
        return currentTime - loadedTime >= 60 * 60 * 1000L
    }

    companion object {
        private const val MAX_NETWORK_ORDERING = 100
        const val MAX_LOAD_ATTEMPTS = 3
    }
}
