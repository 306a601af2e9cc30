/*
 * As a fun interface it can be given as a lambda; unitId and reasons may be null.
 */
package com.appharbr.sdk.engine.listeners

import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.adformat.AdFormat

/** Told of each ad the SDK blocks. */
fun interface AHListener {
    fun onAdBlocked(adObject: Any?, unitId: String?, adFormat: AdFormat, reasons: Array<AdBlockReason>?)
}
