package p.haeg.adcore

import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * Always returns the same fixed value, whatever the format or mediation ad unit id.
 */
class FixedBiddingHolder(private val holderValue: Any?) : AdConfig {
    /**
     * This holder never offers an empty bidding value.
     */
    override fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Nothing? {
        return null
    }
    override fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any? {
        return holderValue
    }
}
