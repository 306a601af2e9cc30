/*
 * Wraps an AdTracker for one network's banner. bindAd starts tracking an ad, the id, name and type
 * are then read from the JSON the tracker found, and reset releases it. When the registry has no
 * banner config for the network, or that config is not an AdNetworkBannerConfig, there is no
 * tracker and every call gives null.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * A network banner's creative (BannerAdWrapper's): the JSON its ad keeps along the "data" path of
 * the network's banner config, read by AdTracker; name and type are that JSON's "name" and "type"
 * (keys chosen where the tree is silent).
 */
class CreativeInfo(adSdk: AdSdk) : MetaDataExtractor2<Any> {
    private val tracker = (AdNetworkRegistry.getInstance().getAdNetworkConfig(adSdk, AdFormat.BANNER) as? AdNetworkBannerConfig)
        ?.let { AdTracker(it.dataConfig, adSdk) }

    fun bindAd(ad: WeakReference<Any?>) = tracker?.trackAd(ad)

    override fun getJsonData() = tracker?.getJsonData()

    fun getCreativeId(): String? = tracker?.getCreativeId()

    /**
     * optString gives "" for a missing key, and that is turned into null; for example,
     * {"type":"video"} gives a null name.
     */
    fun getCreativeName(): String? = getJsonData()?.optString("name")?.ifEmpty { null }

    fun getCreativeType(): String? = getJsonData()?.optString("type")?.ifEmpty { null }

    fun reset() = tracker?.release()
}
