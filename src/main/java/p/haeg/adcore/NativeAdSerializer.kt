/*
 * Converts a Prebid native ad into a flat JSON object of its texts and image URLs. Any other
 * object yields null, and extractData only returns the wrapper's JSON.
 */
package p.haeg.adcore

import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class NativeAdSerializer : AdDataProvider {

    override fun extractBlockData(nativeAd: Any): JSONObject? {
        return if (nativeAd is PrebidNativeAd) {
            toJsonObject(nativeAd)
        } else {
            null
        }
    }

    private fun toJsonObject(nativeAd: PrebidNativeAd): JSONObject? {
        return try {
            val json = JSONObject()

            json.put("icon", nativeAd.iconUrl)
            json.put("title", nativeAd.title)
            // The "body" key holds the sponsoredBy value, not the description.
            json.put("body", nativeAd.sponsoredBy)
            json.put("callToActionText", nativeAd.callToAction)
            json.put("description", nativeAd.description)
            json.put("imageUrl", nativeAd.imageUrl)

            // Each image URL is stored under its list index as the key, for example "0" and "1".
            nativeAd.images.forEachIndexed { index, nativeImage ->
                json.put(index.toString(), nativeImage.url)
            }

            json
        } catch (exception: Exception) {
            Logger2.logException(exception)
            null
        }
    }

    override fun extractData(nativeAd: Any, wrapper: MetaDataExtractor2<*>?): JSONObject? =
        wrapper?.getJsonData()
}
