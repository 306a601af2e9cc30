package p.haeg.adcore

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import org.prebid.mobile.api.rendering.InterstitialAdUnit
import org.prebid.mobile.rendering.bidding.data.bid.Bid
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler

/** Which side rendered a Prebid interstitial, and the creative of the bid its ad server was asked with. */
internal object BidIdResolver {
    /** Prebid rendered the ad when the unit holds no GAM ad (its event handler keeps the ad GAM served when Prebid's bid lost). */
    fun isPrebidAd(unit: InterstitialAdUnit): Boolean = ReflectionUtils.extract(AdManagerInterstitialAd::class.java, unit, null) == null

    /** The creative id of the winning bid the event handler holds; null when it holds none. */
    fun resolveBidId(eventHandler: InterstitialEventHandler): String? = ReflectionUtils.extract(Bid::class.java, eventHandler, null)?.crid
}
