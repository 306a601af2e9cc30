/*
 * Implements DataEnricher by passing each request unchanged to one HtmlDataEnricher owned by this
 * instance.
 */
package p.haeg.adcore

class DefaultDataEnricher : DataEnricher {

    private val enricher = HtmlDataEnricher()

    override fun enrich(params: AdDataSink, dataEnricherCallback: DataEnricherCallback) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
