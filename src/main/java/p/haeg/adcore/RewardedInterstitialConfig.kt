/*
 * Loads the rewardedinterstitial section of the JSON configuration into gson-parsed detail
 * objects, one for each sub-key: tag, obj, adpc, epdpc and wv. reloadConfig runs from init and on
 * every reload, calling the base reload before the parsers. A missing sub-key resets tagDetails,
 * genericDetails or either poller to a default instance, so the lateinit fields are set once
 * construction ends. webViewDetails instead keeps its last value.
 */
package p.haeg.adcore

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails

import org.json.JSONObject

open class RewardedInterstitialConfig(
    baseJsonConfig: JSONObject?,
    reflectionId: ReflectionId
) : AdConfigDetails(
    reflectionId,
    baseJsonConfig,
    "rewardedinterstitial"
) {
    lateinit var genericDetails: RefGenericConfigAdNetworksDetails
    lateinit var activityDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    lateinit var exoplayerDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
    var webViewDetails = RefGenericConfigAdNetworksDetails()

    init {
        // Without the key, section keeps whatever value the base class gave it.
        if (baseJsonConfig != null && baseJsonConfig.has("rewardedinterstitial")) {
            section = baseJsonConfig.optJSONObject("rewardedinterstitial")
        }
        // Must run here so the lateinit fields are assigned before anything reads them.
        reloadConfig()
    }

    /**
     * Final, so the call in init cannot dispatch to a subclass override before that subclass's own
     * fields are initialized.
     */
    final override fun reloadConfig() {
        super.reloadConfig()
        parseJsonDetails()
        parseGenericDetails()
        parseActivityDynamicPoller()
        parseExoplayerDynamicPoller()
        // Unlike the parsers above, a missing wv key leaves webViewDetails unchanged rather than
        // resetting it.
        section?.optJSONObject("wv")?.let { webViewDetails = gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
    }

    fun parseActivityDynamicPoller() {
        section?.optJSONObject("adpc")?.let {
            activityDynamicPoller =
                gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: run {
            activityDynamicPoller = RefDynamicPollerConfigAdNetworksDetails()
        }
    }

    fun parseExoplayerDynamicPoller() {
        section?.optJSONObject("epdpc")?.let {
            exoplayerDynamicPoller =
                gson.fromJson(it.toString(), RefDynamicPollerConfigAdNetworksDetails::class.java)
        } ?: run {
            exoplayerDynamicPoller = RefDynamicPollerConfigAdNetworksDetails()
        }
    }

    fun parseGenericDetails() {
        genericDetails = section?.optJSONObject("obj")?.let {
            gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java)
        } ?: RefGenericConfigAdNetworksDetails()
    }

    fun parseJsonDetails() {
        tagDetails = section?.optJSONObject("tag")?.let {
            gson.fromJson(it.toString(), RefJsonConfigAdNetworksDetails::class.java)
        } ?: RefJsonConfigAdNetworksDetails()
    }


}
