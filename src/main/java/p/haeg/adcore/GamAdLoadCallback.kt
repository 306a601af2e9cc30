/*
 * Turns GAM's interstitial load callback into the Prebid unit's load event on the wrapper's user
 * listener. The GAM ad itself is not passed on, and nothing happens when no listener is set.
 */
package p.haeg.adcore

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.rendering.InterstitialAdUnit

/** The load callback of a GAM ad that a Prebid unit got: once the GAM wrapper took the ad, the publisher hears that the unit loaded. */
internal class GamAdLoadCallback(private val adapter: GamInterstitialAdapter2, private val unit: InterstitialAdUnit) :
    AdManagerInterstitialAdLoadCallback() {
    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
        adapter.userListener?.onAdLoaded(unit)
    }
}
