/*
 * Copies enriched values into an AdDataSink for each requested key that is HTML, TAG or CONTENT,
 * and ignores all other keys. A key absent from the map leaves that field unchanged.
 */
package p.haeg.adcore

import java.util.concurrent.ConcurrentMap
import org.json.JSONObject

object DataEnricherApplier {
    fun applyEnrichedData(param: AdDataSink, dataEnricherKeys: List<EnrichedDataKey>, enrichedDataMap: ConcurrentMap<EnrichedDataKey, Any>) {
        dataEnricherKeys.forEach { key ->
            when (key) {
                EnrichedDataKey.HTML -> {
                    // The cast throws ClassCastException if the map holds a value of another type
                    // for this key; the same holds for TAG and CONTENT.
                    enrichedDataMap[key]?.let { param.html = it as String }
                }

                EnrichedDataKey.TAG -> {
                    enrichedDataMap[key]?.let { param.tag = it as String }
                }

                EnrichedDataKey.CONTENT -> {
                    enrichedDataMap[key]?.let { param.content = it as JSONObject }
                }

                else -> {}
            }
        }
    }
}
