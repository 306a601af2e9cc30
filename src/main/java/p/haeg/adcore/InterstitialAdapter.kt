/*
 * Answers the verifier only from the AdInfo, the format type and the extractor. The constructor's
 * ad argument is never read, and the network is fixed to CHARTBOOST.
 */
package p.haeg.adcore

import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import org.json.JSONObject

/**
 * The holder of a Chartboost full-screen ad that its verifier judges: the ad's data as the
 * mediation's extractor ([tracker], AdNetworkParams.metaDataExtractor) gives it, and its format type.
 */
class InterstitialAdapter(@Suppress("UNUSED_PARAMETER") ad: Any?, private val adInfo: AdInfo, private val formatType: AdFormatType?, private val tracker: MetaDataExtractor2<*>?) : AdEventListener4() {
    /**
     * Uses the extracted data when it is a JSONObject and otherwise the extractor's JSON; with no
     * tracker the result is null.
     */
    override fun getAdData(ad: Any?): JSONObject? = tracker?.getExtractedData() as? JSONObject ?: tracker?.getJsonData()

    override fun getCreativeId(webView: WebView?): String? = adInfo.creativeId

    override fun getAdNetwork() = AdSdk.CHARTBOOST

    override fun getAdType() = CreativeType.UNKNOWN

    override fun getAdUnitId() = adInfo.adUnitId

    override fun getMediationSdk() = adInfo.getMediationSdk()

    override fun getAdIdentifier() = formatType
}
