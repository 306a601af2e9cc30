/*
 * Pairs an enriched-data key with a lambda that produces its value when invoked.
 */
package p.haeg.adcore

data class DataEnricherParams(
    val type: EnrichedDataKey, val function: () -> Any?
)
