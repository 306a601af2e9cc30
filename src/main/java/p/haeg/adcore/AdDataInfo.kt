/*
 * Adds to the basic ad holder the hooks a session reads: the ad's JSON, the mediation id, and the
 * native extractor, format type and tracking start. Each hook defaults to null or a no-op.
 */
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

    /** For a native controller (AdControllerBase): the extractor of the ad's data, the session's format type, and tracking start. */
    open fun getExtractionParams(): MetaDataExtractor2<*>? = null

    open fun getTrackingTarget(): AdFormatType? = null

    open fun startTracking() {}
}
