/*
 * Helpers for AppLovin MAX ads: reading a banner's listener through reflection, picking a
 * waterfall response for the adapter name and credentials, gating SDK versions, and building
 * lookup keys from bundles and ad JSON. Each helper except getNetworkAdapterName catches its own
 * exceptions and returns a fallback value.
 */
package p.haeg.adcore

import android.os.Bundle
import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.applovin.impl.mediation.ads.MaxAdViewImpl
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxNetworkResponseInfo
import com.applovin.mediation.ads.MaxAdView
import org.json.JSONObject
import java.util.Locale

internal object AppLovinAdUtils {

    /**
     * Returns null for any view that is not a MaxAdView, when either reflective lookup finds
     * nothing, or when an exception is logged.
     */
    fun findAdListener(adView: Any): Any? {

        try {
            if (adView is MaxAdView) {
                val impl = ReflectionUtils.find(ReflectionId.APPLOVIN_BANNER_OBJECT, MaxAdViewImpl::class.java, adView, 1) as MaxAdViewImpl?
                return impl?.let {
                    ObjectLookup.find(ReflectionId.APPLOVIN_BANNER_OBJECT, it, "adListener", 1)?.value?.get("adListener")
                }
            }
        } catch (e: Exception) {
            Logger2.logError("Problem while getting MaxAdView's adListener: $e", true)
        }
        return null
    }

    fun getNetworkAdapterName(ad: MaxAd): String {
        // The first response that matches by network name or is AD_LOADED wins, so an earlier
        // loaded response takes precedence over a later name match.
        ad.waterfall.networkResponses.forEach { r ->
            if (r.mediatedNetwork.name == ad.networkName || r.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                return r.mediatedNetwork.adapterClassName ?: AdSdk.APPLOVIN.displayName
            }
        }
        // With no matching response, the ad's own network name is used, or the AppLovin display
        // name if that is null.
        return if (ad.networkName != null) ad.networkName else AdSdk.APPLOVIN.displayName
    }

    fun getCredentials(ad: MaxAd): Bundle? {
        // Uses the same selection rule as getNetworkAdapterName; returns null when nothing matches
        // or when an exception occurs.
        return try {
            ad.waterfall.networkResponses.forEach { r ->
                if (r.mediatedNetwork.name == ad.networkName || r.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                    return r.credentials
                }
            }
            null
        } catch (e: Exception) {
            Logger2.logError("Problem in[" + "excludeAndSetAdNetworkBundleData" + "] => " + e, true)
            null
        }
    }

    fun isSdkVersionSupported(sdkVersion: String?): Boolean {
        try {
            if (sdkVersion != null) {
                // Dots are removed before comparing: "11.5.0" becomes 1150 (supported) and
                // "10.9.9" becomes 1099 (unsupported). A null or non-numeric version falls through
                // to true.
                val version = sdkVersion.replace(".", "").toInt()
                if (version < 1105) {
                    return false
                }
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
        return true
    }


    internal fun findPlacementKey(bundle: Bundle?, defaultKey: String): String {
        try {
            // Returns the first key containing "placement" in any letter case; with several such
            // keys, the set's iteration order decides which one is returned.
            bundle?.keySet()?.forEach {
                if (it.contains("placement", true)) {
                    return it
                }
            }
        } catch (e: Exception) {
            Logger2.logError((("Problem in[" + "extractCorrectPlacementIDKey") + "] => " + e), true)
        }
        return defaultKey
    }

    /**
     * With no zone_id, it builds "size_type" in lowercase: ad_size "BANNER" and ad_type "REGULAR"
     * give "banner_regular"; if both are missing, the result is "_".
     */
    internal fun getZoneOrSizeKey(jsonAd: JSONObject): String {
        val zoneId = jsonAd.optString("zone_id")
        if (TextUtils.isEmpty(zoneId)) {
            val adSize = jsonAd.optString("ad_size", "").lowercase(Locale.getDefault())
            val adType = jsonAd.optString("ad_type", "").lowercase(Locale.getDefault())
            return "${adSize}_${adType}"
        }
        return zoneId
    }
}
