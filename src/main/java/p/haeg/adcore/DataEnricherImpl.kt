/*
 * Implements DataEnricher by handing each enrich call, with its sink and callback, to one
 * VastContentEnricher.
 */
package p.haeg.adcore

class DataEnricherImpl : DataEnricher {

    private val enricher = VastContentEnricher()

    override fun enrich(
        params: AdDataSink,
        dataEnricherCallback: DataEnricherCallback
    ) {
        enricher.enrich(params = params, dataEnricherCallback = dataEnricherCallback)
    }
}
