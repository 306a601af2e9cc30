/*
 * Implements DataEnricher by passing each enrich call unchanged to one VastContentEnricher.
 */
package p.haeg.adcore

class DataEnricher2 : DataEnricher {
    private val enricher = p.haeg.adcore.VastContentEnricher()
    override fun enrich(params: AdDataSink,dataEnricherCallback: DataEnricherCallback) {
        enricher.enrich(params, dataEnricherCallback)
    }
}
