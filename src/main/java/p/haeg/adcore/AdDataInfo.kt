package p.haeg.adcore

import org.json.JSONObject

/**
 * The holder of one ad that a session reports on (AdSession.adInfo): besides what every ad holder
 * gives, the ad's own data as JSON and the mediation's id of it.
 */
abstract class AdDataInfo : AbstractAdView() {
    /** The ad object's data that goes with the session's reports. */
    open fun getAdData(ad: Any?): JSONObject? = null

    open fun getMediationId(): String? = null
}
