/*
 * Builds typed settings for one ad format from a network's JSON config. The constructor picks the
 * object under the format key, and parseAll maps its "wv", "cid", "obj" and "dpc" sub-objects
 * through Gson into the four public configs, and "prebid" into prebidConfig. A key that is missing
 * or isn't an object leaves that config at its default instance, or leaves prebidConfig null. The
 * Prebid part reaches other code through the AdAdapterCallback override, which
 * PrebidDataExtractor.loadConfig reads.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import org.json.JSONObject

open class AdFormatConfig(obj: JSONObject?, adFormat: String): PlayerConfigHolder(obj, adFormat), AdAdapterCallback {
    private val gson: Gson = GsonBuilder().create()

    private var formatJson: JSONObject = JSONObject()
    var webViewConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set
    var creativeIdConfig: RefJsonConfigAdNetworksDetails = RefJsonConfigAdNetworksDetails()
        private set
    var genericConfig: RefGenericConfigAdNetworksDetails = RefGenericConfigAdNetworksDetails()
        private set
    var pollerConfig: RefDynamicPollerConfigAdNetworksDetails = RefDynamicPollerConfigAdNetworksDetails()
        private set
    /** Where a Prebid ad that this network mediates keeps its bid, WebView and dialog ("prebid"). */
    private var prebidConfig: PrebidConfig? = null

    init {
        if (obj != null) {
            val adFormatObject = obj.optJSONObject(adFormat)
            if (adFormatObject != null) {
                formatJson = adFormatObject
                parseAll()
            }
        }
        // When obj is null or has no object under adFormat, formatJson is still the empty object
        // here, so every parse step returns early and the defaults stay.
        parseAll()
    }

    fun parseGenericConfig() {
        val genericObj = formatJson.optJSONObject("obj") ?: return
        // Gson throws if this JSON can't be mapped onto the target type, and nothing here catches
        // it, so the error leaves the constructor; the other parse methods behave the same.
        genericConfig = gson.fromJson(genericObj.toString(), RefGenericConfigAdNetworksDetails::class.java)
    }

    fun parseCreativeIdConfig() {
        val creativeIdConfigObj = formatJson.optJSONObject("cid") ?: return
        creativeIdConfig = gson.fromJson(creativeIdConfigObj.toString(), RefJsonConfigAdNetworksDetails::class.java)
    }

    fun parsePollerConfig() {
        val pollerObj = formatJson.optJSONObject("dpc") ?: return
        pollerConfig = gson.fromJson(pollerObj.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
    }

    fun parseAll() {
        parseWebViewConfig()
        parseCreativeIdConfig()
        parseGenericConfig()
        parsePollerConfig()
        formatJson.optJSONObject("prebid")?.let { prebidConfig = gson.fromJson(it.toString(), PrebidConfig::class.java) }
    }

    override fun getPrebidConfig(): PrebidConfig? = prebidConfig

    fun parseWebViewConfig() {
        val webViewObj = formatJson.optJSONObject("wv") ?: return
        webViewConfig = gson.fromJson(webViewObj.toString(), RefGenericConfigAdNetworksDetails::class.java)
    }
}
