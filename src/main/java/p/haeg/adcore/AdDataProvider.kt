/*
 * The contract for turning a native ad into JSON, once for the session report and once for the
 * block rules.
 */
package p.haeg.adcore

import org.json.JSONObject

/** Turns a native ad into JSON: its data for the report, and its fields for the block rules. */
interface AdDataProvider {
    fun extractData(nativeAd: Any, metaDataExtractor: MetaDataExtractor2<*>?): JSONObject?

    fun extractBlockData(nativeAd: Any): JSONObject?
}
