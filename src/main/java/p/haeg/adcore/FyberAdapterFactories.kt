/*
 * Both factories build the same NetworkAdVerifier for FYBER, so interstitial and rewarded ads are
 * verified the same way.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdSdk

/** The factory's FYBER interstitial slot: the JSON of a DT Exchange ad gives its creative id and the URLs judged. */
class FyberInterstitialAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = NetworkAdVerifier(params, AdSdk.FYBER)
}

/** The factory's FYBER rewarded slot, verified as an interstitial is. */
class FyberRewardedAdapterFactory {
    fun create(params: AdNetworkParams): AdEventListener2 = NetworkAdVerifier(params, AdSdk.FYBER)
}
