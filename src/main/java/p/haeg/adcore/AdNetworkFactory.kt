/*
 * Builds a network's verifying adapter from the ad's network params.
 */
package p.haeg.adcore

/** Builds the network adapter that verifies an ad of one network (AdAdapterFactory's per-network factories). */
interface AdNetworkFactory {
    fun createAd(adNetworkParams: AdNetworkParams): AdEventListener2
}
