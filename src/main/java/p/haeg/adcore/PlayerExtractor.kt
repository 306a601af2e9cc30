/*
 * Searches an object graph by reflection for an instance of the requested player class on the
 * params' coroutine scope. It logs the outcome and passes the result, possibly null, to the
 * callback on the callback dispatcher. Only the latest launched job is kept, so cancelJob stops
 * the most recent extraction.
 */
package p.haeg.adcore

import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class PlayerExtractor (
    protected val playerParams: PlayerParams,
) : BasePlayerExtractor(playerParams) {
    private var job: Job? = null

    fun cancelJob() {
        job?.cancel()
        job = null
    }

    fun <T> extract(extract: Class<T>, fromObject: Any, callback: (T?) -> Unit) {
        Logger2.logDebug(
            "PlayerExtractor for type[${extract.simpleName}] with params: \n\t $playerParams " +
                    "\nwith config:\n\t $config started...",
            true
        )
        job = playerParams.coroutineScope.launch {
            ensureActive()
            val foundPlayer = ReflectionUtils.find(
                playerParams.reflectionId,
                extract,
                fromObject,
                config.md
             )?.let { extract.cast(it) }
            // Checks again after the possibly slow search, so a cancelled job neither logs nor
            // calls back.
            coroutineContext.ensureActive()
            reportResult(foundPlayer, extract)
            withContext(playerParams.callbackDispatcher) {
                callback(foundPlayer)
            }
        }
    }

    private fun <T> reportResult(result: T?, type: Class<T>) {
        if (result != null) {
            Logger2.log("PlayerExtractor result[$result] hasCode[${result.hashCode()}]", true)
        } else {
            Logger2.logError("Can not extract Player[${type.simpleName}]", true)
        }
    }

}
