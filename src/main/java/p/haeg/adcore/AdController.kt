/*
 * Describes one watched ad to the registry: state, ad unit and teardown are required, while the
 * start, show, tracking and listener hooks default to no-ops or null. The result getters all
 * derive from getAdState unless a controller overrides them.
 */
package p.haeg.adcore

import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult

/** One ad the SDK watches, as the registry sees it. */
interface AdController {
    fun getAdState(): AdStateResult
    fun getAdUnitId(): String?
    fun destroy()
    fun stopTracking()
    fun clearData()

    /** The load listener handed to the network in place of the publisher's, if the wrapper has one. */
    fun getAdLoadListener(): Any? = null

    fun start() {}
    fun show() {}
    fun onAdDisplayed(adObject: Any?) {}
    fun getAd(): Any? = null
    fun getAdResult(): AdResult = AdResult(getAdState())
    fun getAdStateResult(): AdStateResult = getAdState()

    /** Checks the ad now and gives the verdict (the native controllers); the others give their current state. */
    fun verify(): AdResult = getAdResult()
    fun release() {}
    fun refresh() {}
    fun startTracking() {}
    fun attach(provider: Any?) {}
}
