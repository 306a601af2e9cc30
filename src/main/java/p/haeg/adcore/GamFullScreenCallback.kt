/*
 * Maps each GAM full-screen event to the matching event on the wrapper's load listener, always
 * keyed by the Prebid unit.
 */
package p.haeg.adcore

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit

/** The full-screen callback of a GAM ad that a Prebid unit got: GAM's events reach the wrapper's listener as the unit's. */
internal class GamFullScreenCallback(private val adapter: GamInterstitialAdapter2, private val unit: InterstitialAdUnit) :
    FullScreenContentCallback() {
    override fun onAdShowedFullScreenContent() = adapter.getAdLoadListener().onAdDisplayed(unit)

    override fun onAdClicked() = adapter.getAdLoadListener().onAdClicked(unit)

    override fun onAdDismissedFullScreenContent() = adapter.getAdLoadListener().onAdClosed(unit)

    override fun onAdFailedToShowFullScreenContent(adError: AdError) =
        adapter.getAdLoadListener().onAdFailed(unit, AdException("GAM", adError.message))
}
