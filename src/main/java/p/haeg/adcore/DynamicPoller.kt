/*
 * Calls a fetch function on a coroutine until it returns non-null or retryDelayMillis elapses,
 * then hands the result to a callback on callbackDispatcher. startPolling sets the first delay
 * from loadDelay and measureCall times pollUntilResult. That loop waits currentDelay before each
 * fetch and lets backoffDelay grow it, and saveDelay then records the measured duration. Durations
 * persist as Gson JSON in PrefsStore under a key built from primaryKey, so a later poller with the
 * same key starts from their average.
 */
package p.haeg.adcore

import com.google.gson.Gson
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

class DynamicPoller<T>(
    val params: PollerConfig
) {
    private var attemptCount = 0
    private var pollingJob: Job? = null
    private var currentDelay = params.pollIntervalMillis
    private var storageKey: String? = null
    /**
     * Set only by loadDelay; saveDelay records nothing while it is null, so without a primaryKey
     * no duration is ever kept.
     */
    private var cachedDurations: DynamicPollerStats? = null

    init {
        params.primaryKey?.let {
            storageKey = "dynamic_poller_durations_$it"
        }
    }

    // Uses the stored polling durations when present, otherwise the configured interval
    private fun loadDelay(): Long {
        return storageKey?.let { fileName ->
            if (fileName.isNotBlank()) {
                val raw = PrefsStore.getInstance().getString(fileName, null)
                cachedDurations = raw?.let { Gson().fromJson(raw, DynamicPollerStats::class.java) }
                cachedDurations?.getAveragePollingDuration(currentDelay) ?: run {
                    cachedDurations = DynamicPollerStats()
                    currentDelay
                }
            } else {
                currentDelay
            }
        } ?: currentDelay
    }

    private fun saveDelay(duration: Long) {
        if (duration < 0) return

        storageKey?.let { filename ->
            if (filename.isNotBlank()) {
                cachedDurations?.run {
                    addPollingDuration(duration)
                    val json = Gson().toJson(this)
                    PrefsStore.getInstance().putString(filename, json)
                }
            }
        }
    }

    // Every maxRetries attempts the delay doubles, or becomes the attempt count when it is zero
    private fun backoffDelay(currentDelay: Long, maxRetries: Int): Long {
        // Example with maxRetries 3 and delay 200: attempts 1 and 2 keep 200, attempt 3 gives 400
        // and attempt 6 gives 800; a zero delay becomes 3 at attempt 3.
        var delay = currentDelay
        attemptCount++
        if (attemptCount % maxRetries == 0) {
            delay = if (delay == 0L) attemptCount.toLong() else delay * 2
        }
        return delay
    }

    private suspend fun pollUntilResult(
        fetch: () -> T?,
    ): T? = withTimeoutOrNull(params.retryDelayMillis) {
        while (isActive) {
            // The wait comes before each fetch, so even the first call waits currentDelay; the
            // timeout can cancel only at this suspension, not while fetch is running.
            delay(currentDelay)
            val result = fetch()
            if (result != null) return@withTimeoutOrNull result
            currentDelay = backoffDelay(currentDelay, params.retryCount)
        }
        null
    }

    private suspend fun measureCall(fetch: () -> T?): Pair<T?, Long> {
        val start = System.currentTimeMillis()
        val result = pollUntilResult(fetch)
        val duration = System.currentTimeMillis() - start
        // A timed-out poll reports -1, which saveDelay ignores, so only successful durations feed
        // later initial delays.
        return Pair(result, if (result == null) -1L else duration)
    }

    fun startPolling(fetch: () -> T?, callback: (T?) -> Unit): DynamicPoller<T> {
        // Inside the job, the loaded delay is capped 100 ms under the timeout so the first fetch
        // lands inside the window, e.g. a stored 5000 with a 3000 timeout gives 2900.
        pollingJob = params.coroutineScope.launch(params.pollerDispatcher) {
            // If the loaded delay is less than the poller retry timeout, then use it
            currentDelay = min(loadDelay(), params.retryDelayMillis - 100L)
            Logger2.debug("Polling started: ${params.secondaryKey ?: ""} Thread[${Thread.currentThread().name}], InitialDelay[${currentDelay}ms] MaxDuration[${params.retryDelayMillis}ms]", true)
            val (result, duration) = measureCall(fetch)

            withContext(params.callbackDispatcher) {
                logResult(result, duration)
                callback(result)
            }
            saveDelay(duration)
        }
        return this
    }

    fun cancelPolling() {
        pollingJob?.cancel()
        pollingJob = null
    }

    private fun logResult(value: T?, duration: Long) {
        when (value) {
            null -> Logger2.warn("Polling Failed: ${params.secondaryKey ?: ""} Duration[$duration] CallbackThread[${Thread.currentThread().name}]", true)
            else -> Logger2.log("Polling result: ${params.secondaryKey ?: ""} [$value] Duration[$duration] CallbackThread[${Thread.currentThread().name}]", true)
        }
    }

    companion object {
        fun <T> create2(
            dynamicPollerParams: PollerConfig,
            content: () -> T?,
            callback: (T?) -> Unit
        ): DynamicPoller<T> {
            return DynamicPoller<T>(dynamicPollerParams).startPolling(content, callback)
        }
    }
}
