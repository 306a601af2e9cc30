/*
 * Receives ANR reports and forwards the ones worth sending. On Android R and later they come from
 * a monitor, and on older releases from a legacy registrar that passes wrapped throwables, which
 * are first turned into stack trace text. Dumps whose thread header shows a runnable state are
 * dropped. Dumps that mention this SDK's packages are reported as SDK ANRs, while all others are
 * sampled.
 */
package p.haeg.adcore

import android.content.Context
import android.os.Build
import kotlinx.coroutines.CoroutineDispatcher
import p.haeg.adcore.ClassUtils.isProcessInForeground

internal object AnrReporter {

    fun registerAnrListener(context: Context?, taskDispatcher: CoroutineDispatcher) {
        if (context == null)
            return
        try {
            // Listeners are registered only while the process is in the foreground. Otherwise the
            // call returns without registering anything.
            if (!context.isProcessInForeground(context.packageName)) return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AnrDetector.startMonitoring(context, taskDispatcher, ::reportAnr)
            } else {
                LegacyAnrRegistrar.register { reportThrowable(it) }
            }
        } catch (e: Exception) {
            Logger2.logException(e)
        }
    }

    fun reportAnr(anrInfo: String, type: String = "ANR") {
        classifyAnr(anrInfo, type)
    }

    /**
     * A wrapper with no cause, or whose stack trace text is null, is dropped without a report.
     */
    fun reportThrowable(error: ErrorWrapper) {
        error.cause
            ?.let { with(ClassUtils) { it.stackTraceOf() } }
            ?.let { reportAnr(it) }
    }

    private fun classifyAnr(anrInfo: String, type: String) {
        // Splits at the first ")" only, so parts[0] is the thread header and parts[1] is the rest
        // of the dump. Text without any ")" yields one part and is ignored.
        val parts = anrInfo.split(")", limit = 2)
        if (parts.size <= 1 ||
            parts[0].contains("state = RUNNABLE") ||
            parts[0].contains("tid=1 Runnable")
        ) return

        when {
            parts[1].contains("p.haeg.adcore") ||
                    parts[1].contains("com.appharbr") -> {
                AdEventReporter2.reportEvent(LogLevel.SDK_ANR, type, anrInfo)
            }
            // ANRs from outside the SDK are reported only when shouldSample on 0.1 returns true.
            // Otherwise they are dropped.
            with(ClassUtils) { 0.1.shouldSample() } -> {
                AdEventReporter2.reportEvent(LogLevel.APP_ANR, type, anrInfo)
            }
        }
    }

}
