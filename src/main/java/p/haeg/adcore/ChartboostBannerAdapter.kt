/*
 * Reads a Chartboost banner's creative id and otherwise reuses the inherited Fyber banner
 * verification. An extractor, built from the registry's Chartboost banner config, pulls the id out
 * of the banner each time the target asks for it.
 */
package p.haeg.adcore

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/**
 * Verifies a Chartboost banner when it loads (the factory's CHARTBOOST banner slot), as a Fyber banner
 * is verified; its creative id is the "crid" of the creative data of the SDK's ad in the banner.
 */
class ChartboostBannerAdapter(params: AdNetworkParams) : FyberBannerAd(params, AdSdk.CHARTBOOST) {
    private val extractor = ChartboostBannerExtractor(AdNetworkRegistry.getInstance().getAdNetworkConfig(AdSdk.CHARTBOOST, AdFormat.BANNER) as ChartboostConfig)

    override fun readCreativeId(banner: ViewGroup): String? {
        extractor.extract(WeakReference(banner))
        // An empty extracted id counts as none, so the id that the mediation already put on the
        // AdInfo is used instead; for example, an extracted "" gives info.creativeId.
        return extractor.getCreativeId().ifEmpty { null } ?: info.creativeId
    }
}
