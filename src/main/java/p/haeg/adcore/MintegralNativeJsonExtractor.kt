/*
 * Report data is the JSON the extractor already holds, or null without an extractor; no block data
 * is ever produced.
 */
package p.haeg.adcore

import org.json.JSONObject

/** A Mintegral native ad as JSON: the campaign JSON its extractor found, for the report and the block rules. */
internal class MintegralNativeJsonExtractor : AdDataProvider {
    override fun extractData(nativeAd: Any, metaDataExtractor: MetaDataExtractor2<*>?): JSONObject? = metaDataExtractor?.getJsonData()

    override fun extractBlockData(nativeAd: Any): JSONObject? = null
}
