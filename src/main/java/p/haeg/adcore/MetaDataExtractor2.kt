/*
 * Every method has a default that does nothing or returns null, so an extractor overrides only
 * what its network provides.
 */
package p.haeg.adcore

import java.lang.ref.WeakReference
import org.json.JSONObject

/** Pulls an ad's metadata (creative id, bid, mediation object) out of the ad object it is given. */
interface MetaDataExtractor2<T> {
    fun extract(ad: WeakReference<T>) {}

    fun getExtractedData(): Any? = null

    fun getJsonData(): JSONObject? = null

    /** The mediated network's own ad object, when the extractor finds one. */
    fun getMediationObject(): Any? = null
}
