/*
 * Runs a set of provider functions on a dispatcher, caches their non-null results by key, and
 * applies the cache to each requesting sink before calling it back. While the cache is empty,
 * requests are queued and at most one job runs; when it completes, each queued request is removed
 * and applied. Once anything is cached, later calls are answered at once and their providers are
 * not run.
 */
package p.haeg.adcore

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

abstract class BaseEnricher(
    private val dispatcher: CoroutineDispatcher
) {

    @Volatile
    private var enrichJob: Job? = null
    private val pendingRequests = CopyOnWriteArrayList<EnrichmentRequest>()
    private val enrichedData = ConcurrentHashMap<EnrichedDataKey, Any>()

    /**
     * Synchronized so two callers cannot both see no running job and each launch one.
     */
    @Synchronized
    private fun enqueue(
        param: AdDataSink,
        callback: DataEnricherCallback,
        keys: List<EnrichedDataKey>,
        enrichParams: List<DataEnricherParams>
    ) {
        pendingRequests.add(EnrichmentRequest(param, callback, keys))

        // While a job runs, a later caller's providers are ignored; its request only waits for
        // that run's data. A finished run that cached nothing is run again.
        if (enrichJob?.isCompleted == false) return

        enrichJob = launchEnrichment(enrichParams)
        enrichJob?.invokeOnCompletion {
            Logger2.log("Enrichment process ended", true)
            // Iterates a snapshot; a request is applied only by the pass whose remove succeeds, so
            // it is called back once.
            pendingRequests.forEach { if (pendingRequests.remove(it)) processRequest(it) }
        }
    }

    private fun launchEnrichment(enrichParams: List<DataEnricherParams>) =
        AdScopeProvider.getDefaultScope().launch(dispatcher) {
            Logger2.log("Enrichment process started...", true)
            // A provider that throws is logged and skipped, and a null result is not stored: A
            // giving "x" and B throwing leaves only A cached.
            enrichParams.forEach { params ->
                try {
                    params.function()?.let {
                        enrichedData[params.type] = it
                    }
                } catch (e: Exception) {
                    Logger2.logException(e)
                }
            }
        }

    private fun processRequest(request: EnrichmentRequest) {
        DataEnricherApplier.applyEnrichedData(request.param, request.keys, enrichedData)
        request.callback.onEnriched(request.param)
    }

    fun enrich(
        param: AdDataSink,
        dataEnricherCallback: DataEnricherCallback,
        vararg enrichments: Pair<EnrichedDataKey, () -> Any?>
    ) {
        val enrichedKeys = enrichments.map { it.first }
        val enrichParams = enrichments.map { DataEnricherParams(it.first, it.second) }

        // Any cached key counts: with only A cached, a request for B is answered at once without
        // B, and B's provider is never run.
        if (enrichedData.isEmpty()) {
            enqueue(param, dataEnricherCallback, enrichedKeys, enrichParams)
        } else {
            DataEnricherApplier.applyEnrichedData(param, enrichedKeys, enrichedData)
            dataEnricherCallback.onEnriched(param)
        }
    }
}
