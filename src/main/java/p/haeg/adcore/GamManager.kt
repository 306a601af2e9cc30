/*
 * Exposes the GAM banner config's WebView depth and event settings. It also finds the ad response
 * in an ad object by reflection, using the event key, ml and a depth chosen for the given SDK and
 * format.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.json.JSONObject

/**
 * The GAM banner config: the WebView's depth ("wv"), the banner's data ("data") and its ad
 * response, the string under or holding the "event" key, from which the "event" pattern cuts the ad id.
 */
class GamManager(json: JSONObject?) : AdNetworkBannerConfig(json) {
    fun getDepthConfig(): RefGenericConfigAdNetworksDetails = webViewConfig

    fun getConfig(): RefStringConfigAdNetworksDetails = eventConfig

    fun getAdResponse(ad: Any?, adSdk: AdSdk?, adFormat: AdFormat): String? =
        ObjectLookup.find(ReflectionId.GAM_BANNER_JSON, ad, eventConfig.key, false, eventConfig.ml, eventConfig.getActualMd(adSdk, adFormat))?.value
}
