/*
 * Answers an interstitial verifier's queries from values fixed when it is built. The network is
 * always APPLOVIN, creative id, unit and mediation come from AdInfo, and extraction uses the
 * extractor passed in.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk

/**
 * The holder of an AppLovin interstitial that ApplovinInterstitialJsonAdapter judges: the
 * mediation's extractor of the ad's JSON, the creative id on its AdInfo and its format type.
 */
class ApplovinAdEventHandler(@Suppress("UNUSED_PARAMETER") ad: Any?, private val adInfo: AdInfo, private val formatType: AdFormatType?, private val extractor: MetaDataExtractor2<*>?) : AdEventListener4() {
    override fun getExtractionParams() = extractor

    override fun getCreativeId(webView: WebView?): String? = adInfo.creativeId

    override fun getAdNetwork() = AdSdk.APPLOVIN

    override fun getAdType() = CreativeType.UNKNOWN

    override fun getAdUnitId() = adInfo.adUnitId

    override fun getMediationSdk() = adInfo.getMediationSdk()

    /**
     * The format type serves as the identifier and may be null.
     */
    override fun getAdIdentifier() = formatType
}
