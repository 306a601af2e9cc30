/*
 * Routes Chartboost ads by their markup: VAST goes to the video verifiers, and anything else, a
 * missing response included, goes to the web ones.
 */
package p.haeg.adcore

/** The factory's CHARTBOOST interstitial slot: the VAST verifier for a video ad, the JSON one for a web ad. */
class ChartboostInterstitialAdapterFactory {
    /**
     * isVastMarkup drops leading whitespace first: "  <VAST" and "<vast" both count, "<?XML" does
     * not, since only the VAST test ignores case, and a null response gives false.
     */
    fun create(params: AdNetworkParams): AdEventListener2 =
        if (isVastMarkup(params)) ChartboostInterstitialAdapter(params) else ChartboostInterstitialPlayer(params)
}

/** The factory's CHARTBOOST rewarded slot: the VAST verifier for a video ad, the MRAID one for a web ad. */
class ChartboostRewardedAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 =
        if (isVastMarkup(params)) ChartboostRewardedVerifier(params) else ChartboostRewardedAdapter(params)
}

/** Whether the markup the mediation tells of the ad (AdInfo.adResponse) is VAST. */
internal fun isVastMarkup(params: AdNetworkParams): Boolean =
    params.mediatorExtraData.adResponse?.trimStart()?.let { it.startsWith("<?xml") || it.startsWith("<VAST", ignoreCase = true) } == true
