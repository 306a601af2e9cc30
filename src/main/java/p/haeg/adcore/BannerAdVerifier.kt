/*
 * Sets a banner's creative id on load from the network's banner config, then goes on with the
 * shared FyberBannerAd verification. Subclasses only pick the network, except AdColony, which
 * overrides readCreativeId instead.
 */
package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Verifies a banner of [network] as FyberBannerAd does; its creative id is read from the JSON found
 * in the banner along the network's banner config ("data": me, keys, md, value) when it loads.
 */
internal open class BannerAdVerifier(params: AdNetworkParams, private val network: AdSdk) : FyberBannerAd(params, network) {
    override fun onAdLoaded(adObject: Any?) {
        // Only Facebook and generic banner configs carry a data path; any other config leaves path
        // null, and nothing is read.
        val path = when (val config = AdNetworkRegistry.getInstance().getAdNetworkConfig(network, AdFormat.BANNER)) {
            is FacebookBannerConfig -> config.dataConfig
            is AdNetworkBannerConfig -> config.dataConfig
            else -> null
        }
        val json = path?.let { getAHJsonObject(adObject, it.me, it.keys, it.getActualMd(network, AdFormat.BANNER)) }
        // The id is set only when the value key exists and gives a non-empty string, so an id
        // already on info survives a failed read.
        path?.value?.let { json?.optString(it)?.ifEmpty { null } }?.let { info.creativeId = it }
        // Called last, so whatever the base does on load runs with info.creativeId already
        // updated.
        super.onAdLoaded(adObject)
    }
}

/** The factory's INMOBI banner adapter. */
internal class InMobiBannerAdapter(params: AdNetworkParams) : BannerAdVerifier(params, AdSdk.INMOBI)

/** The factory's ADCOLONY banner adapter: its player (BannerAdWrapper) reads the banner's creative along adSdks.adcolony.banner.data, a creative id on its AdInfo first. */
internal class AdColonyBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.ADCOLONY) {
    /**
     * A new wrapper is built on each call, with the banner as both view arguments, and loaded with
     * null; the id is whatever it then reports.
     */
    override fun readCreativeId(banner: ViewGroup): String? = BannerAdWrapper(banner, banner, info).apply { onAdLoaded(null) }.getCreativeId(null)
}

/** The factory's MESON banner adapter. */
internal class MesonBannerAdapter(params: AdNetworkParams) : BannerAdVerifier(params, AdSdk.MESON)
