/*
 * Looks up the bidding value for a request by asking its AdConfig with the ad format and unit id
 * from its mediator extra data, returning null when the request, config or info is missing.
 */
package p.haeg.adcore

object AdRequestKeyResolver {

    fun resolveFromRequest(request: AdNetworkParams?): Any? {
        return request?.let {
            resolveAdapterInfo(
                adConfig = request.adData,
                adInfo = request.mediatorExtraData
            )
        }
    }

    fun resolveAdapterInfo(adConfig: AdConfig?, adInfo: AdInfo?): Any? {
        return if (adConfig != null && adInfo != null) {
            adConfig.getBiddingValue(
                adInfo.adFormat,
                adInfo.adUnitId ?: ""
            )
        } else null
    }
}
