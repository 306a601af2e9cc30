/*
 * Walks the ad object along a configured reflection path and keeps the JSON found there. The id
 * and URL getters only read that kept JSON, so they return null until trackAd has found something.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import org.json.JSONObject

/**
 * A banner's creative, read from the JSON that its ad object keeps along a config path (me/keys/md):
 * the creative id is that JSON's value under the path's "value" key, its URL the first URL it holds.
 */
open class AdTracker(
    private val path: RefJsonConfigAdNetworksDetails,
    private val mediationSdk: AdSdk?,
    private val adFormat: AdFormat = AdFormat.BANNER,
) : MetaDataExtractor2<Any> {
    /** An AppLovin banner's tracker: the "tag" path of its banner config. */
    constructor(config: BannerAdConfig, mediationSdk: AdSdk?) : this(config.tagConfig, mediationSdk)

    private var json: JSONObject? = null

    /** Runs only while no JSON is kept; refresh() or release() let it run again. */
    fun trackAd(ad: WeakReference<Any?>) {
        // The search depth comes from getActualMd for this mediator and format rather than from
        // the raw config value.
        if (json == null) json = getAHJsonObject(ad.get(), path.me, path.keys, path.getActualMd(mediationSdk, adFormat))
    }

    override fun getJsonData(): JSONObject? = json

    override fun getExtractedData(): Any? = json

    /**
     * optString gives an empty string for a missing key; ifEmpty turns that into null, so callers
     * never see an empty id.
     */
    fun getCreativeId(): String? = json?.optString(path.value.orEmpty())?.ifEmpty { null }

    /**
     * Only the first URL counts; firstOrNull gives null when no URL is found.
     */
    fun getCreativeUrl(): String? = ClassUtils.extractUrlsFromJson(json).firstOrNull()

    /**
     * Clearing the JSON is what lets the next trackAd call read the ad again.
     */
    fun refresh() {
        json = null
    }

    fun release() {
        json = null
    }
}

/** An ironSource banner's creative, read as AdTracker reads it, along the "data" path of its banner config. */
class IronSourceCreativeTracker(config: AdNetworkBannerConfig, mediationSdk: AdSdk?, adFormat: AdFormat, adUnitId: String?) :
    AdTracker(config.dataConfig, mediationSdk, adFormat) {
    /**
     * Same as trackAd, so only the first call after construction or refresh reads the ad.
     */
    fun loadAdvertisement(ad: WeakReference<Any?>) = trackAd(ad)
}
