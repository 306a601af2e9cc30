/*
 * Looks up a Nimbus bid response stored in an AdConfig for a given format and mediation unit. The
 * two shorter entry points just unpack AdInfo or AdNetworkParams and funnel into
 * getNimbusResponseForUnit, yielding null whenever an input is null.
 */
package p.haeg.adcore

import com.adsbynimbus.request.NimbusResponse
import com.appharbr.sdk.engine.adformat.AdFormat

object NimbusResponseProvider {

    fun getNimbusResponse(adConfig: AdConfig?, adInfo: AdInfo?) =
        adInfo?.run {
            getNimbusResponseForUnit(adConfig, adFormat, adUnitId.orEmpty())
        }

    fun getNimbusResponseFromParams(adNetworkParams: AdNetworkParams?) =
        adNetworkParams?.run {
            getNimbusResponse(adData, mediatorExtraData)
        }

    fun getNimbusResponseForUnit(
        adConfig: AdConfig?,
        adFormat: AdFormat,
        mediationAdUnitId: String
    ): NimbusResponse? {
        var result: NimbusResponse? = null
        // The class check guards the cast, so apps without the Nimbus SDK log and get null.
        if (ClassUtils.isClassAvailable("com.adsbynimbus.request.NimbusResponse")) {
            (adConfig?.run {
                getBiddingValue(adFormat, mediationAdUnitId)
            } as? NimbusResponse)?.let {
                result = it
            }
        } else {
            Logger2.log("Can not get getNimbusObject from [$adConfig]!", true)
        }
        return result
    }
}
