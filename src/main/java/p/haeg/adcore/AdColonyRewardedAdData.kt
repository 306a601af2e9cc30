/*
 * Answers the ad holder's questions for a weakly held AdColony rewarded ad. The network and
 * creative type are fixed, and the ad unit comes from AdInfo. The creative id is read lazily by
 * AdCreativeIdExtractor, on the first getCreativeId call that finds none.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference

/** The holder of an AdColony rewarded ad: its creative id, read from the ad's JSON data along the config's path. */
class AdColonyRewardedAdData(
    cidReflectionId: ReflectionId,
    adObject: Any?,
    private val adInfo: AdInfo?,
    adFormat: AdFormat,
    config: AdColonyRewardedConfig,
) : AbstractAdView() {
    /**
     * Held weakly, so this holder never keeps the ad alive; once the ad is collected, the
     * reference yields null.
     */
    private val adRef = WeakReference<Any>(adObject)
    private val extractor = AdCreativeIdExtractor(adFormat, config, cidReflectionId)

    fun collectAdData() = extractor.extract(adRef)

    /** Read from the ad on first use, when the network has not had its data collected yet. */
    override fun getCreativeId(webView: WebView?): String? =
        extractor.getCreativeId() ?: run { collectAdData(); extractor.getCreativeId() }

    override fun getAdNetwork(): AdSdk = AdSdk.ADCOLONY

    override fun getAdType(): CreativeType = CreativeType.NORMAL

    override fun getAdUnitId(): String? = adInfo?.adUnitId
}
