/*
 * The contract a network adapter keeps with its mediation wrapper. The wrapper forwards load,
 * display, click and close events and finally calls release, while the optional hooks are no-ops.
 * By default an adapter reports UNKNOWN state and never makes a direct mediation wait.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdStateResult

/**
 * A network adapter: it verifies the ad that one network served, told of the ad's events by the
 * mediation wrapper that holds it.
 */
interface AdEventListener2 {
    fun onAdLoaded(adObject: Any?)
    fun onAdDisplayed(adObject: Any?)
    fun onAdClicked()
    fun onAdClosed()
    fun release()

    fun start() {}
    fun show() {}
    fun pause() {}
    /** The ad was left (a banner's landing page closed): its inspection stops. */
    fun onStop() {}
    fun getAdState(): AdStateResult = AdStateResult.UNKNOWN

    /** Whether a direct mediation waits for this adapter's verdict before showing the ad. */
    fun getVerificationStatus(): VerificationStatus = VerificationStatus.DO_NOT_WAIT
}
