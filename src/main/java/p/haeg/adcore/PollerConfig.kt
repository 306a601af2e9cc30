/*
 * Holds poll and retry timings, the scope and dispatchers to run on, and two optional keys; both
 * dispatchers default to Dispatchers.Default.
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class PollerConfig @JvmOverloads constructor(
    val pollIntervalMillis : Long,
    val retryDelayMillis: Long,
    val retryCount: Int,
    val coroutineScope: CoroutineScope,
    val pollerDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val primaryKey: String?,
    val secondaryKey: String?
)
