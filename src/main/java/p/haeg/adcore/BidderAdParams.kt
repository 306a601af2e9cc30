/*
 * Holds a network reference and a bidder UUID; createAdapter always returns null.
 */
package p.haeg.adcore

internal class BidderAdParams(val adNetworkRef: AdNetworkReference?, val bidderUUID: String) :
    CacheStrategy {
    override fun createAdapter(adNetworkParams: AdNetworkParams): AdEventListener2? {
        return null
    }
}
