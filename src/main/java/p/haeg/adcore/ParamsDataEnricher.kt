/*
 * Passes every enrich call unchanged to one HtmlDataEnricher kept for this object's lifetime.
 */
package p.haeg.adcore

class ParamsDataEnricher: DataEnricher {
    private val enricher = HtmlDataEnricher()
    override fun enrich(params: AdDataSink, dataEnricherCallback: DataEnricherCallback) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
