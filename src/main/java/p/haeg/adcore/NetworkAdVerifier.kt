/*
 * Provides one full-screen verifier that depends only on the network; the six subclasses below
 * each fix a network and add nothing else. readAd tries the ad object, then the ad view, then the
 * activity, and stops at the first source that yields JSON.
 */
package p.haeg.adcore

import android.app.Activity
import com.appharbr.sdk.engine.AdSdk

/**
 * Verifies a full-screen ad of [adSdk]: the JSON it was served with, found in the network's ad
 * object (or else on its screen) along the network's config ("cid": me, keys, md), gives the URLs
 * judged and its creative id (under the path's value key); the screen's WebView goes to the blocker.
 */
internal open class NetworkAdVerifier(private val params: AdNetworkParams, private val adSdk: AdSdk) : FullScreenAdVerifier(params) {
    /**
     * Uses the registry's config when it is an AdFormatConfig. Otherwise it builds one from the
     * network's SDK config under the lower-cased format name, so INTERSTITIAL becomes
     * interstitial.
     */
    private val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(adSdk, info.adFormat) as? AdFormatConfig
        ?: AdFormatConfig(RemoteConfig.sdkConfig.getAdSdkJson(adSdk), info.adFormat.name.lowercase())

    override fun readAd(activity: Activity, adObject: Any?): Set<String> {
        val cid = config.creativeIdConfig
        val md = cid.getActualMd(adSdk, info.adFormat)
        // listOfNotNull drops missing sources, so a null ad object moves straight to the view or
        // the activity.
        val json = listOfNotNull(adObject, params.adView, activity)
            .firstNotNullOfOrNull { getAHJsonObject(it, cid.me, cid.keys, md) } ?: return emptySet()
        // The creative id is written only when the value key exists and its string is not empty;
        // otherwise info keeps its earlier id.
        cid.value?.let { json.optString(it).ifEmpty { null } }?.let { info.creativeId = it }
        return ClassUtils.extractUrlsFromJson(json)
    }
}

/** The factory's FACEBOOK interstitial adapter. */
internal class FacebookInterstitialAdapter(params: AdNetworkParams) : NetworkAdVerifier(params, AdSdk.FACEBOOK)

/** The factory's FACEBOOK rewarded adapter. */
internal class FacebookRewardedAdapter(params: AdNetworkParams) : NetworkAdVerifier(params, AdSdk.FACEBOOK)

/** The factory's INMOBI interstitial adapter. */
internal class InMobiInterstitialAdapter(params: AdNetworkParams) : NetworkAdVerifier(params, AdSdk.INMOBI)

/** The factory's INMOBI rewarded adapter. */
internal class InMobiRewardedAdapter(params: AdNetworkParams) : NetworkAdVerifier(params, AdSdk.INMOBI)

/** The factory's ADCOLONY interstitial adapter. */
internal class AdColonyInterstitialAdapter(params: AdNetworkParams) : NetworkAdVerifier(params, AdSdk.ADCOLONY)

/** The factory's GAM rewarded adapter. */
internal class GamRewardedAdapter(params: AdNetworkParams) : NetworkAdVerifier(params, AdSdk.GAM)
