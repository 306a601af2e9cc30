/*
 * The state can only rise through merging, never fall, so VERIFIED followed by UNKNOWN stays
 * VERIFIED. reasons keeps insertion order and holds a repeated reason once.
 */
package com.appharbr.sdk.engine

/** The verdict on one ad: its state and the reasons collected for a block. */
class AdResult(adStateResult: AdStateResult) {
    var adStateResult: AdStateResult = adStateResult
        private set
    val reasons: MutableSet<AdBlockReason> = LinkedHashSet()

    fun changeAdStateIfNeeded(state: AdStateResult) {
        adStateResult = AdStateResult.getMergedStateResult(adStateResult, state)
    }

    fun addReason(reason: AdBlockReason) {
        reasons.add(reason)
    }
}
