/*
 * Keeps at most one daemon thread, named ah-anr-watchdog. Each round it posts a flag-setting tick
 * and sleeps five seconds. If the flag is still false, it calls the listener and leaves the loop,
 * so at most one hang is ever reported.
 */
package p.haeg.adcore

import android.os.Handler
import android.os.Looper
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Before Android 11: a watchdog thread posts a tick to the main thread and, when it has not run
 * within the timeout, hands the main thread's stack to the listener once.
 */
internal object LegacyAnrRegistrar {
    private const val TIMEOUT_MS = 5000L
    private var watchdog: Thread? = null

    @Synchronized
    fun register(listener: (ErrorWrapper) -> Unit) {
        // A second register call returns here, so the first listener stays the only one.
        if (watchdog != null) return
        val mainHandler = Handler(Looper.getMainLooper())
        watchdog = Thread({
            var reported = false
            while (!Thread.currentThread().isInterrupted && !reported) {
                // Each round gets a new flag, so a late tick from an earlier round cannot count.
                val ticked = AtomicBoolean(false)
                mainHandler.post { ticked.set(true) }
                try {
                    Thread.sleep(TIMEOUT_MS)
                } catch (e: InterruptedException) {
                    // Interrupting the thread ends the watch without a report.
                    return@Thread
                }
                if (!ticked.get()) {
                    reported = true
                    listener(ErrorWrapper.captureMainThreadAnr(TIMEOUT_MS))
                }
            }
        }, "ah-anr-watchdog").apply { isDaemon = true; start() }
    }
}
