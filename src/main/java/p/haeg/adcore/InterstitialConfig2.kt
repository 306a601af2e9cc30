/*
 * Builds an AdFormatConfig from the network JSON under the key interstitial.
 */
package p.haeg.adcore

import org.json.JSONObject

internal class InterstitialConfig2(networkJsonObject: JSONObject) :
    AdFormatConfig(networkJsonObject, KEY) {

    companion object {
        private const val KEY = "interstitial"
    }
}
