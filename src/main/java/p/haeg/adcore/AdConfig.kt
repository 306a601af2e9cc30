package p.haeg.adcore

import com.appharbr.sdk.engine.adformat.AdFormat

/** The in-app bidding values a publisher hands in with an ad. */
interface AdConfig {
    /** The value that stands for "no bid" for the format and mediation ad unit, if there is one. */
    fun getEmptyBidding(adFormat: AdFormat, mediationAdUnitId: String): Any?

    /** The bid handed in for the format and mediation ad unit. */
    fun getBiddingValue(adFormat: AdFormat, mediationAdUnitId: String): Any?
}
