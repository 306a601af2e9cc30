/*
 * Enriches ad data by passing two enrichers, keyed TAG and HTML, to the base class's enrich, using
 * the given dispatcher (Default when none is given).
 */
package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class HtmlDataEnricher2(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseEnricher(coroutineDispatcher), DataEnricher {

    override fun enrich(params: AdDataSink, dataEnricherCallback: DataEnricherCallback) {
        enrich(
            params, dataEnricherCallback,
            EnrichedDataKey.TAG to TagEnricher(params),
            EnrichedDataKey.HTML to HtmlEnricher(params),
        )
    }

    companion object {

        fun rewriteFileUrls(input: String?): String? {
            return input?.replace(Regex("file:///[\\w\\d./_-]+\\.")) {
                it.value.replace("file:///", "mobile-sdk-file://")
            }
        }
    }
}
