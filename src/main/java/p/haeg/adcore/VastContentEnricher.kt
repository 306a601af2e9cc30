package p.haeg.adcore

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONObject

/**
 * ## VastContentEnricher
 * Enriches VAST content by removing unwanted HTML resources.
 */
internal class VastContentEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseEnricher(coroutineDispatcher), DataEnricher {

    /**
     * Only the CONTENT key is enriched; the lambda runs inside runEnrichment on the given
     * dispatcher.
     */
    override fun enrich(params: AdDataSink, dataEnricherCallback: DataEnricherCallback) {
        val enrichments = arrayOf<Pair<EnrichedDataKey, () -> JSONObject?>>(
            EnrichedDataKey.CONTENT to {
                stripHtmlResources(params.getData())
            }
        )
        this.enrich(params, dataEnricherCallback, *enrichments)
    }

    /**
     * Strips HTML resources from VAST content.
     */
    private fun stripHtmlResources(json: JSONObject?): JSONObject? {
        // The JSON object is changed in place and returned; a null input yields null.
        return json?.apply {
            // A missing key is treated as empty, so the key is still written back with an empty
            // string.
            val content = optString("ge_vast_content", "")
            // The lazy match removes each HTMLResource block separately, also one that spans
            // lines.
            val regex = "<HTMLResource>.*?</HTMLResource>".toRegex(RegexOption.DOT_MATCHES_ALL)
            put(
                "ge_vast_content",
                regex.replace(content) { it.value.replace(it.value, "") }
            )
        }
    }
}
