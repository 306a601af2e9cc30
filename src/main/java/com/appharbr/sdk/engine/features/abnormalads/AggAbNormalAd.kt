/*
 * A mutable tally record: numberOfAds starts at 0, the ids start empty, and the other numbers and
 * times start at -1.
 */
package com.appharbr.sdk.engine.features.abnormalads

/** How many ads of one creative (per unit, type and format) were stored, and when it was last seen. */
class AggAbNormalAd {
    var gUuid: String = ""
    var cid: String = ""
    var uid: String = ""
    var adt: Int = -1
    var adf: Int = -1
    var adfc: Int = -1
    var numberOfAds: Int = 0
    var lastSeen: Long = -1
    var previousSeen: Long = -1
}
