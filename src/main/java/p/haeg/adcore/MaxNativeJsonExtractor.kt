/*
 * Produces JSON describing AppLovin MAX native ads. extractData takes JSON already gathered by a
 * metadata extractor and runs it through insertNativeAd, which places the native object at the
 * path ortb_response.value.native. extractBlockData instead reads creative and revenue fields
 * straight from a MaxAd into a flat object.
 */
package p.haeg.adcore

import com.applovin.mediation.MaxAd
import org.json.JSONObject

internal class MaxNativeJsonExtractor : AdDataProvider {

    companion object {
        /**
         * insertNativeAd indexes keys 0 to 2 directly, so this path needs exactly three segments.
         */
        private const val MEDIATION_HINTS = "ortb_response.value.native"
    }

    override fun extractData(
        nativeAd: Any,
        meta: MetaDataExtractor2<*>?,
    ): JSONObject? {
        // Returns null when there is no extractor or when its data is not a JSONObject.
        if (meta == null) return null

        val metaResponse = meta.getExtractedData()

        if (metaResponse !is JSONObject) {
            return null
        } else {
            return insertNativeAd(metaResponse)
        }
    }

    // Walks the key path; if the last key is missing, re-nests the deepest found object under it
    fun insertNativeAd(response: JSONObject): JSONObject {
        try {
            val keys = MEDIATION_HINTS.split(".")
            var node = response
            // Example: for {"ortb_response":{"value":{"title":"x"}}} the walk reaches the value
            // object, misses native at the last index, and stores {"native":{"title":"x"}} under
            // ortb_response.value. A missing earlier key just leaves node where it was.
            keys.forEachIndexed { i, key ->
                if (node.has(key)) {
                    node = node.getJSONObject(key)
                } else if (i == keys.lastIndex) {
                    response.getJSONObject(keys[0]).put(
                        keys[1], JSONObject().put(
                            keys[2], node
                        )
                    )
                    return response
                }
            }
        } catch (ignored: Exception) {
            // A JSON error is logged and the response is returned without the put, for example
            // when ortb_response is absent at the last step.
            Logger2.logException(ignored)
        }
        return response
    }

    override fun extractBlockData(nativeAd: Any): JSONObject {
        val json = JSONObject()
        // Any object other than a MaxAd yields an empty JSON object.
        if (nativeAd is MaxAd) {
            // Creative fields are added only when native content exists, and the icon key is added
            // only when an icon exists.
            nativeAd.nativeAd?.let {
                it.icon?.let { image -> json.put("icon", image.uri) }
                json.put("advertiser", it.advertiser)
                json.put("body", it.body)
                json.put("callToActionText", it.callToAction)
                json.put("mediaContentAspectRatio", it.mediaContentAspectRatio.toFloat())
                json.put("title", it.title)
            }
            json.put("dspName", nativeAd.dspName)
            json.put("dspId", nativeAd.dspId)
            json.put("networkName", nativeAd.networkName)
            json.put("networkPlacement", nativeAd.networkPlacement)
            json.put("placement", nativeAd.placement)
            json.put("revenue", nativeAd.revenue)
            json.put("revenuePrecision", nativeAd.revenuePrecision)
            json.put("adReviewCreativeId", nativeAd.adReviewCreativeId)
            // For example, a width of 320 and a height of 50 give "320x50".
            json.put("size", nativeAd.size.width.toString() + "x" + nativeAd.size.height.toString())
        }
        return json
    }

}
