/*
 * Only the two BLOCK actions make the ad BLOCKED. NONE and REPORT_AND_SEND leave it VERIFIED; for
 * example, REPORT_AND_SEND gives VERIFIED.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdStateResult

/** What is done with an ad whose URL matched a rule. */
enum class BlockAction { NONE, BLOCK_AND_SEND, REPORT_AND_SEND, BLOCK_ONLY }

/** The verdict of AdBlockRules on one URL: the action, its reason and the ad's resulting state. */
class BlockRule(val url: String, val reason: AdBlockReason?, private val action: BlockAction) {
    fun getAction(): BlockAction = action

    fun getAdStateResult(): AdStateResult =
        if (action == BlockAction.BLOCK_AND_SEND || action == BlockAction.BLOCK_ONLY) AdStateResult.BLOCKED else AdStateResult.VERIFIED
}
