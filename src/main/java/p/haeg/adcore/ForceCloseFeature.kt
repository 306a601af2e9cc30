/*
 * Closes a full-screen ad, dialog or activity, that stays on screen longer than a configured
 * number of seconds. tryCreate decides whether the feature applies and sets the limit; after that,
 * event bus callbacks drive it. Each shown activity or dialog restarts a one-shot timer, and a
 * close or block event disarms the feature. When the timer fires, ForceCloseTask calls
 * forceCloseActivity, which hides the dialog on the main thread or finishes an allowed activity,
 * optionally publishing BEFORE_AD_FORCE_CLOSED first. The activity and dialog are held only
 * weakly.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Dialog
import android.os.Handler
import android.os.Looper
import com.appharbr.sdk.engine.AdBlockReason
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.lang.ref.WeakReference
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import kotlin.math.max

internal class ForceCloseFeature(
    private var eventBus: EventBus?,
    private val sdk: AdSdk,
    private val format: AdFormat,
    private val useCallbacks: Boolean,
    allowedClassNames: List<String>?
) : Feature, LifecycleFeature {

    private var eventListeners: MutableList<EventBusParams<*>>? = null

    private var activityRef: WeakReference<Activity>? = null
    private var dialogRef: WeakReference<Dialog>? = null
    /**
     * When empty, forceCloseActivity closes only dialogs and never an activity.
     */
    private var allowedClassNames = allowedClassNames ?: mutableListOf()

    private var timeoutTask: ScheduledFuture<*>? = null

    /**
     * Seconds before the timer fires.
     */
    private var durationLimit = 0L
    /**
     * Armed only by tryCreate; any close or block event clears it, after which show events start
     * no timer.
     */
    private var enabled = false

    override fun createSubscriptions() {
        eventListeners = mutableListOf<EventBusParams<*>>().apply {
            add(EventBusParams<Activity>(AdEvent.ON_AD_ACTIVITY_DISPLAYED, ::onActivityShown))
            add(EventBusParams<Dialog>(AdEvent.ON_AD_DIALOG_DISPLAYED, ::onDialogShown))
            add(EventBusParams<Any>(AdEvent.ON_AD_CLOSED, ::onAdEvent))
            add(EventBusParams<Array<AdBlockReason>>(AdEvent.ON_AD_BLOCKED, ::onAdBlocked))
        }
    }

    override fun getSubscriptions(): List<EventBusParams<*>>? {
        return eventListeners
    }

    fun tryCreate(): Feature? {
        // Reset first, so a null result always leaves the feature disabled.
        enabled = false
        if (AdNetworkRegistry.getInstance().isForceCloseEnabled()) {
            val configuration = SdkState.getSdkConfiguration()
            if (!SdkState.isIdle() &&
                configuration != null &&
                configuration.forceCloseDuration() >= 1L &&
                format in configuration.forceCloseAdFormats()
            ) {
                val sdks = configuration.forceCloseAdSdks()
                // An empty SDK list lets every SDK qualify; otherwise this SDK must be listed.
                if (sdks.isNotEmpty() && sdk !in sdks) {
                    return null
                }
                // E.g. a configured 5 s against a registry minimum of 10 s gives a 10 s limit.
                durationLimit = max(
                    configuration.forceCloseDuration(),
                    AdNetworkRegistry.getInstance().minForceCloseDuration()
                )
                enabled = true
                return this
            }
        }
        return null
    }

    override fun release() {
        resetState()
        activityRef?.clear()
        eventListeners?.clear()
        eventListeners = null
        eventBus = null
    }

    private fun onActivityShown(activity: Activity?) {
        if (!enabled) return
        activity?.let { activityRef = WeakReference(it) }
        restartTimeout()
    }

    /**
     * Replaces any pending timer, so the limit counts from the latest activity or dialog shown.
     */
    private fun restartTimeout() {
        if (!enabled) return
        cancelTimeout()
        scheduleTimeout()
    }

    private fun onDialogShown(dialog: Dialog?) {
        if (!enabled) return
        dialog?.let { dialogRef = WeakReference(it) }
        restartTimeout()
    }

    private fun onAdEvent(any: Any?) {
        resetState()
    }

    private fun onAdBlocked(reason: Array<AdBlockReason>) {
        resetState()
    }

    private fun resetState() {
        // Only a new tryCreate arms the feature again.
        enabled = false
        cancelTimeout()
    }

    private fun scheduleTimeout() {
        timeoutTask = TaskExecutor.getInstance().schedule(
            AdTask(ForceCloseTask(this)),
            durationLimit,
            TimeUnit.SECONDS)
    }

    private fun cancelTimeout() {
        timeoutTask?.cancel(false)
        timeoutTask = null
    }


    class ForceCloseTask(private val feature: ForceCloseFeature) : Runnable {
        override fun run() {
            feature.forceCloseActivity()
        }
    }

    private fun forceCloseActivity() {
        // Rechecked because a close event may reset state after the task has already started,
        // which cancel(false) does not stop.
        if (!enabled) return

        // A live dialog takes precedence: it is closed if still showing, and either way the
        // activity path is skipped.
        if (dialogRef?.get() != null) {
            if (dialogRef?.get()?.isShowing == true) {
                if (useCallbacks) {
                    // The dialog and scheduleDialogClose go to the bus instead of the close being
                    // run directly.
                    eventBus?.publish(AdEvent.BEFORE_AD_FORCE_CLOSED, dialogRef?.get(), ::scheduleDialogClose)
                } else {
                    scheduleDialogClose()
                }
            }
            return
        }
        if (allowedClassNames.isNotEmpty()) {
            var currentAdActivityName = activityRef?.get()?.javaClass?.name
            // A tracked activity whose class is not allowed is dropped and logged, and the current
            // activity is tried below.
            if (currentAdActivityName != null && !allowedClassNames.contains(currentAdActivityName)) {
                activityRef?.clear()
                currentAdActivityName?.let { logUnexpectedClass(it) }
            }

            // Falls back to ActivityTracker.currentActivity(); nothing is closed when that is null
            // or of a class not in the list.
            if (activityRef?.get() == null) {
                val activity = ActivityTracker.currentActivity()
                if (activity != null) {
                    currentAdActivityName = activity.javaClass.name
                    if (allowedClassNames.contains(currentAdActivityName)) {
                        activityRef = WeakReference(activity)
                    } else {
                        currentAdActivityName?.let { logUnexpectedClass(it) }
                        return
                    }
                } else {
                    Logger2.warn(
                        "Can not get Ad Activity from force close feature, so can not force close Ad Activity!!!!",
                        true
                    )
                    return
                }
            }

            if (useCallbacks) {
                eventBus?.publish(
                    AdEvent.BEFORE_AD_FORCE_CLOSED,
                    activityRef?.get(),
                    ::reportForceClosed
                )
            } else {
                reportForceClosed()
            }
        }
    }

    private fun scheduleDialogClose () {
        // Hiding the dialog is handed to the main thread rather than done on the timer thread.
        Handler(Looper.getMainLooper()).post { forceCloseDialog() }
    }

    private fun forceCloseDialog() {
        dialogRef?.get()?.hide()
        Logger2.log("${"Ad was forced closed (Dialog) by Quillmark"}", true)

        // Unlike the activity path, both events are published without checking the hide, and
        // AFTER_AD_FORCE_CLOSED carries the dialog.
        eventBus?.let {
            it.publish(
                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                durationLimit
            )
            it.publish(
                AdEvent.AFTER_AD_FORCE_CLOSED,
                dialogRef?.get()
            )
        }
    }

    private fun reportForceClosed() {
        val result = ClassUtils.scheduleFinish(activityRef)
        Logger2.log("${"Ad was forced closed by Quillmark"}: $result", true)
        // The limit event is published only when ClassUtils.scheduleFinish reports success.
        if (result) {
            eventBus?.publish(
                AdEvent.ON_FULLSCREEN_AD_EXCEEDED_LIMIT_DURATION,
                durationLimit
            )
        }
    }

    private fun logUnexpectedClass(className: String) {
        Logger2.warn(
            "Extracted[${className}] activity class names is different " +
                    "than known class names, so can not force close Ad Activity!!!!",
            true
        )
    }
}
