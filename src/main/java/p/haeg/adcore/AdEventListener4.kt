/*
 * Adds the verdict hooks to AdDataInfo: by default there is no format type, and the ad id is the
 * creative id.
 */
package p.haeg.adcore

import android.webkit.WebView

/**
 * The holder of the ad a BaseAdMediator verifies (its adEventHandler): the ad's format type and
 * its id in the verdicts sent to the publisher, beside what AdSession reads of it.
 */
abstract class AdEventListener4 : AdDataInfo() {
    open fun getAdIdentifier(): AdFormatType? = null

    /** The id of the ad in a verdict: its creative id, read from its WebView when that is the ad. */
    open fun getAdId(ad: Any?): String? = getCreativeId(ad as? WebView)
}
