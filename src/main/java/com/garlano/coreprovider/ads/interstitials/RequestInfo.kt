/*
 * Tracks one network's interstitial slot: the ad object, its load state, priority, attempt count
 * and timestamps, which change only through setLoading, setSuccess, setError and destroy.
 */
package com.garlano.coreprovider.ads.interstitials

internal class RequestInfo(
    val networkNickname: String
) {
    var interstitial: InterstitialBase? = null
        private set

    var loadAttempts: Int = 0
        private set

    var loadingTimestamp: Long = 0L
        private set

    var priority: Int = 0
        private set

    var state: RequestState = RequestState.NOT_LOADED
        private set

    var successTimestamp: Long? = null
        private set

    /**
     * Resets to NOT_LOADED and zero attempts; loadingTimestamp is kept.
     */
    fun destroy() {
        interstitial?.destroy()
        interstitial = null
        loadAttempts = 0
        state = RequestState.NOT_LOADED
        priority = 0
        successTimestamp = null
    }

    /**
     * The instance itself, so handler messages posted with it can be removed per request.
     */
    val handlerToken: Any
        get() = this

    val isLoading: Boolean
        get() = interstitial != null && state == RequestState.LOADING

    val isNotLoaded: Boolean
        get() = state == RequestState.NOT_LOADED

    val isReady: Boolean
        get() = interstitial != null && state == RequestState.LOADED

    /**
     * Keeps the ad object and loadAttempts, which the retry limit relies on.
     */
    fun setError() {
        state = RequestState.LOAD_ERROR
        successTimestamp = null
    }

    fun setLoading(interstitial: InterstitialBase, priority: Int) {
        this.state = RequestState.LOADING
        // Counts every load started since the last destroy or success.
        this.loadAttempts += 1

        this.priority = priority
        this.interstitial = interstitial
        this.loadingTimestamp = System.currentTimeMillis()
        this.successTimestamp = null
    }

    fun setSuccess(timestamp: Long) {
        this.state = RequestState.LOADED
        this.successTimestamp = timestamp
        // A success clears the attempt count, so a later failure starts again at the shortest
        // retry interval.
        this.loadAttempts = 0
    }

    override fun toString(): String {
        return "RequestInfo(interstitial=$interstitial, priority=$priority, state=$state, loadAttempts=$loadAttempts, loading=$loadingTimestamp, success=$successTimestamp)"
    }
}
