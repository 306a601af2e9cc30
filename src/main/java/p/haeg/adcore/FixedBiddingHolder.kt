package p.haeg.adcore

import com.appharbr.sdk.engine.adformat.AdFormat

/** The in-app bidding of a Prebid ad unit that holds its own bid response: the ad unit is its bidding value. */
class FixedBiddingHolder(private val adUnit: Any?) : AdConfig {
    override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any? = null

    override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? = adUnit
}
