/*
 * Maps a PAGNativeAd's assets into a JSONObject and passes through a metadata extractor's result.
 */
package p.haeg.adcore

import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd
import org.json.JSONObject

internal class PagNativeAdJsonMapper : AdDataProvider {
    override fun extractBlockData(nativeAd: Any): JSONObject? {
        // Yields null when the object is not a PAGNativeAd or has no nativeAdData.
        return (nativeAd as? PAGNativeAd)?.nativeAdData?.let {
            JSONObject().apply {
                put("icon", it.icon.imageUrl)
                put("description", it.description)
                put("title", it.title)
                put("buttonText", it.buttonText)
                put("mediaType", it.mediaType.name)
            }
        }
    }

    override fun extractData(nativeAd: Any, metaDataExtractor: MetaDataExtractor2<*>?): JSONObject? {
        // Returns null unless the extracted data is a JSONObject.
        return metaDataExtractor?.getExtractedData() as? JSONObject
    }
}
