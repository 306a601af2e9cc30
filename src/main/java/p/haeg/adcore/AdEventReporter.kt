/*
 * Copies what a loaded ad's response tells onto its AdInfo. Both calls overwrite networkName only
 * when they have a name, so a null leaves the earlier name in place.
 */
package p.haeg.adcore

import com.google.android.gms.ads.ResponseInfo

/** What the Google Mobile Ads SDK tells of a loaded ad, kept on the ad's AdInfo for its reports. */
object AdEventReporter {
    /** The network adapter that served the ad, as the ad's response names it. */
    @JvmStatic
    fun reportResponseInfo(responseInfo: ResponseInfo?, adInfo: AdInfo) {
        responseInfo?.mediationAdapterClassName?.let { adInfo.networkName = it }
    }

    /** The loaded ad object (interstitial, rewarded, banner view) and the name of its serving adapter. */
    @JvmStatic
    fun reportAd(ad: Any?, adInfo: AdInfo, adapterName: String?) {
        // AdInfo holds the ad weakly, so this does not keep it alive.
        adInfo.setAdObject(ad)
        adapterName?.let { adInfo.networkName = it }
    }
}
