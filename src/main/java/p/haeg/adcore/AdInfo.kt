/*
 * One ad's shared record, filled in step by step. Construction gives the network, object, format
 * and unit; wrappers and reporters later add the serving network, response details, extras,
 * creative id and analytics. The ad object is held weakly and can vanish, and clear drops it while
 * the ids stay. The adSdk setter keeps the first network it replaces as platform, which
 * getMediationSdk then reports.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * What the SDK knows of one ad: the network that serves it, its format and ad unit, the ad object
 * (held weakly) and the creative id once found.
 */
class AdInfo(
    adSdk: AdSdk,
    adObject: Any?,
    var adFormat: AdFormat,
    var adUnitId: String?,
) {
    private var adRef: WeakReference<Any?> = WeakReference(adObject)
    var creativeId: String? = null

    /** The mediation platform that served the ad (MAX, ...) and its extras, when its wrapper tells them. */
    var platform: AdSdk? = null

    /** The network that serves the ad; the mediation the ad was wrapped by stays [platform] once the serving network is set. */
    var adSdk: AdSdk = adSdk
        set(value) {
            // Example: built with MAX, setting FACEBOOK records platform MAX, and setting another
            // network later keeps MAX. Setting the same value records nothing, and the
            // constructor's value bypasses this setter.
            if (platform == null && value != field) platform = field
            field = value
        }
    var bundle: android.os.Bundle? = null

    /**
     * Null once the ad is collected or clear has run.
     */
    val adObject: Any? get() = adRef.get()

    fun getAd(): Any? = adRef.get()

    /** What a direct mediation tells of the ad besides its ids: its response, placement, network, ad id and extras. */
    var adResponse: String? = null
    var placementId: String? = null
    var networkName: String? = null
    var adId: String? = null
    var extras: Map<*, *>? = null
    var adConfig: AdConfig? = null

    fun setAdObject(adObject: Any?) {
        adRef = WeakReference(adObject)
    }

    fun setExtras(extras: Map<*, *>?, adConfig: AdConfig?) {
        this.extras = extras
        this.adConfig = adConfig
    }

    fun clear() {
        adRef.clear()
    }

    /** The ad's format and size, once the mediation reports it. */
    var adAnalytics: AdAnalytics? = null

    /**
     * The fallback is not stored, so each call made without analytics builds a fresh one.
     */
    fun getAnalytics(adFormat: AdFormat): AdAnalytics = adAnalytics ?: AdAnalytics(adFormat)

    /** The SDK that served this ad to the publisher (MAX for a MAX-mediated ad): the platform once the serving network is set, else adSdk. */
    fun getMediationSdk(): AdSdk = platform ?: adSdk

    fun getMediatorSdk(): AdSdk = getMediationSdk()

    fun getMediatorName(): String = getMediationSdk().lowerCaseName

    /** The ad object, which for a banner is its view. */
    fun getAdView(): Any? = adRef.get()

    /** A value the mediation passed in its extras, as text. */
    fun getParam(key: String): String? = extras?.get(key)?.toString()

    /** The creative id already known for this ad, which wins over one read from the ad. */
    fun getNetworkObserverData(mediationSdk: AdSdk?, adSdk: AdSdk): String? = creativeId
}
