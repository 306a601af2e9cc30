/*
 * Defines the enrichment contract and its pieces. An enricher fills an AdDataSink and hands it
 * back through a DataEnricherCallback, and a request pairs a sink and its callback with the keys
 * wanted. Four small providers supply tag or html text: two decode Base64 through HtmlDataEnricher
 * and two rewrite file URLs through HtmlDataEnricher2.
 */
package p.haeg.adcore

/** Fills a report's data (html, tag, content) before it is sent; the callback gets the same sink back. */
interface DataEnricher {
    fun enrich(params: AdDataSink, dataEnricherCallback: DataEnricherCallback)
}

fun interface DataEnricherCallback {
    fun onEnriched(data: AdDataSink)
}

/** The parts of a report that an enricher rewrites. */
enum class EnrichedDataKey { HTML, TAG, CONTENT }

/** A caller waiting for an enrichment run: its sink, its callback and the keys it asked for. */
class EnrichmentRequest(val param: AdDataSink, val callback: DataEnricherCallback, val keys: List<EnrichedDataKey>)

/** HtmlDataEnricher's providers: the sink's tag and html, Base64-decoded. */
class TagDataHandler(private val params: AdDataSink, private val enricher: HtmlDataEnricher) : () -> String? {
    /**
     * The sink is read on each call, so a tag set after construction is still seen; the same holds
     * for the other three providers.
     */
    override fun invoke() = enricher.decodeBase64(params.tag)
}

class HtmlDataHandler(private val params: AdDataSink, private val enricher: HtmlDataEnricher) : () -> String? {
    override fun invoke() = enricher.decodeBase64(params.html)
}

/** HtmlDataEnricher2's providers: the sink's tag and html with local file URLs rewritten. */
class TagEnricher(private val params: AdDataSink) : () -> String? {
    /**
     * This is a static call on HtmlDataEnricher2, so this provider, unlike TagDataHandler, needs
     * no enricher instance.
     */
    override fun invoke() = HtmlDataEnricher2.rewriteFileUrls(params.tag)
}

class HtmlEnricher(private val params: AdDataSink) : () -> String? {
    override fun invoke() = HtmlDataEnricher2.rewriteFileUrls(params.html)
}
