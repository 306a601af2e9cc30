/*
 * A mutable record for one ad. Every field is a var with a default, so a new instance is blank
 * apart from its session id and is filled in one field at a time.
 */
package com.appharbr.sdk.engine.features.abnormalads

/**
 * One full-screen ad as the abnormal-ads feature saw it: its ids, format, network, what the user
 * did and when. A value of -1 is unset, and is left out of the upload.
 */
class AbNormalAd(var session_uuid: String = "") {
    var id: Long = -1
    var imp_id: String = ""
    var creative_id: String = ""
    var unit_id: String = ""
    var ad_type: Int = -1
    var ad_format: Int = -1
    var ad_format_class: Int = -1
    var ad_network: Int = -1
    var ad_network_ver: String = ""
    var clicked: Boolean = false
    var closed: Boolean = false
    var killed: Boolean = false
    var blocked: Boolean = false
    var blocked_triggers: Set<Int> = emptySet()
    /**
     * Counts from 0, unlike the -1 that marks the other numbers as unset.
     */
    var clicks: Int = 0
    var video_duration: Long = -1
    var display_time: Long = -1
    var end_time: Long = -1
    var kill_time: Long = -1
    var block_time: Long = -1
    var number_of_seen: Int = -1
    var last_seen: Long = -1
}
