/*
 * Keeps the data of a DT Exchange banner for its wrapper. onAdLoaded feeds the loaded ad to the
 * tracker and looks up its ad spot, which no other method sets. resume makes the tracker read
 * again, and destroy releases the tracker and drops the spot.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import java.lang.ref.WeakReference

/**
 * A DT Exchange banner's data (FyberBannerWrapper2's): its creative along the Fyber banner config's
 * "data" path (AdTracker), its ad spot (the InneractiveAdSpot found in the loaded ad along
 * ids.inneractiveAdSpotString), the spot id the mediation names and the ad id it tells of.
 */
class AdController2(
    private val params: AdNetworkParams,
    mediationSdk: AdSdk?,
    adFormat: AdFormat,
    private val adSpotId: String?,
    private val ids: FyberReflectionIds,
) : MetaDataExtractor2<Any> {
    /**
     * Null when the Fyber banner entry is not an AdNetworkBannerConfig; then every tracker call
     * here is skipped and the creative id and JSON data are null.
     */
    private val tracker = (AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.FYBER, adFormat) as? AdNetworkBannerConfig)
        ?.let { AdTracker(it.dataConfig, mediationSdk, adFormat) }
    private var adSpot: WeakReference<InneractiveAdSpot>? = null

    fun onAdLoaded(ad: WeakReference<Any?>) {
        tracker?.trackAd(ad)
        // Held weakly, like the ad; null when the reflection search returns no InneractiveAdSpot.
        adSpot = (ReflectionUtils.find(ids.inneractiveAdSpotString, InneractiveAdSpot::class.java, ad.get(), null) as? InneractiveAdSpot)?.let { WeakReference(it) }
    }

    override fun getJsonData() = tracker?.getJsonData()

    fun getCreativeId(): String? = tracker?.getCreativeId()

    fun getAdId(): String? = params.mediatorExtraData.adId

    fun getAdSpotId(): String? = adSpotId

    fun getInneractiveAdSpot(): InneractiveAdSpot? = adSpot?.get()

    /** The next load reads the creative again. */
    fun resume() = tracker?.refresh()

    /**
     * After this, getInneractiveAdSpot gives null until the next onAdLoaded.
     */
    fun destroy() {
        tracker?.release()
        adSpot = null
    }
}
