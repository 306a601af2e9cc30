/*
 * Builds JSON for native ads, preferring what the extractor found and falling back to the fields a
 * NativeAd shows.
 */
package p.haeg.adcore

import com.google.android.gms.ads.nativead.NativeAd
import org.json.JSONArray
import org.json.JSONObject

/** An AdMob/GAM native ad as JSON: the data its extractor found for the report, and its shown fields for the block rules. */
internal class AdMobGamNativeJsonExtractor : AdDataProvider {

    /**
     * as? gives null when the extracted data is not a JSONObject, and then the block data is used.
     */
    override fun extractData(nativeAd: Any, metaDataExtractor: MetaDataExtractor2<*>?): JSONObject? =
        metaDataExtractor?.getExtractedData() as? JSONObject ?: extractBlockData(nativeAd)

    /**
     * Anything but a NativeAd gives an empty object; the icon key appears only when the ad has an
     * icon.
     */
    override fun extractBlockData(nativeAd: Any): JSONObject {
        val json = JSONObject()
        if (nativeAd is NativeAd) {
            json.put("headline", nativeAd.headline)
            json.put("callToAction", nativeAd.callToAction)
            json.put("price", nativeAd.price)
            nativeAd.icon?.let { json.put("icon", it.uri?.toString()) }
            json.put("images", JSONArray(nativeAd.images.map { it.uri?.toString() }))
        }
        return json
    }
}
