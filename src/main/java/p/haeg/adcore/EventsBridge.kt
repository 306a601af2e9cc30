/*
 * Serves as the open default sink for ad verdicts. A block is logged and, when it has blocking
 * reasons, passed to the publisher's listener. A verified ad is only logged. A not-verified ad is
 * passed to its lifecycle observer with the time. Subclasses can override each method to route
 * verdicts elsewhere.
 */
package p.haeg.adcore

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.lifecycle.AdLifecycleObserver
import com.appharbr.sdk.engine.listeners.AHListener

/** Carries what the wrappers find about their ads (verdicts, blocks) back to the SDK and the publisher. */
open class EventsBridge {
    /** An ad was blocked: the publisher's listener is told the block reasons with the ad and its unit; report-only reasons are not told. */
    open fun sendAdBlock(
        ad: Any?, adFormat: AdFormat, adSdk: AdSdk?, creativeId: String?, adUnitId: String?, ahListener: AHListener?,
        adEventsHolder: AdLifecycleObserver?, reasons: Set<AdBlockReason>, reportReasons: Set<AdBlockReason>,
    ) {
        Logger2.log("Ad of ${adSdk?.displayName} (creative $creativeId) blocked for $reasons, reported for $reportReasons")
        // reportReasons are only logged: with an empty reasons set the listener hears nothing,
        // even when reportReasons are not empty.
        if (reasons.isNotEmpty()) ahListener?.onAdBlocked(ad, adUnitId, adFormat, reasons.toTypedArray())
    }

    /** An ad passed every rule: nothing is told to the publisher, whose ad shows as it is. */
    open fun reportVerified(ad: Any?, adFormat: AdFormat, adSdk: AdSdk?, adEventsHolder: AdLifecycleObserver?) {
        Logger2.log("${adFormat.name} ad of ${adSdk?.displayName} verified")
    }

    /** An ad judged only when it shows: its lifecycle observer is told why it is not verified on load. */
    open fun reportNotVerified(ad: Any?, adFormat: AdFormat, reason: DirectMediationAdNotVerifyReason, adSdk: AdSdk, adEventsHolder: AdLifecycleObserver?) {
        // Nothing is sent when the ad or the observer is null; the timestamp is the current
        // wall-clock time in milliseconds.
        ad?.let { adEventsHolder?.onAdNotVerified(it, adFormat, reason, adSdk.id, adSdk.name, System.currentTimeMillis()) }
    }
}
