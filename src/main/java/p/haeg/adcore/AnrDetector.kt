/*
 * Finds this app's newest ANR exit record, on Android 11 and later, that is newer than the time
 * stored under "anr_last_time", and hands its trace text to a caller's callback with a tag.
 * startMonitoring gets the ActivityManager, launchMonitoring queries exit records in a coroutine
 * on the given dispatcher within one minute, and extractAnrTrace reads the trace and tries to cut
 * it down to the main thread's block. The anrReported flag stops repeats within a process, and the
 * stored timestamp stops them across launches.
 */
package p.haeg.adcore

import android.app.ActivityManager
import android.app.ApplicationExitInfo
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.atomic.AtomicBoolean
import java.util.stream.Collectors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

@RequiresApi(Build.VERSION_CODES.R)
object AnrDetector {
    /**
     * Set only after a main-thread extract has been delivered, and checked both before launching
     * and again before reading a trace.
     */
    private val anrReported = AtomicBoolean(false)

    @RequiresApi(Build.VERSION_CODES.R)
    fun startMonitoring(
        context: Context,
        taskDispatcher: CoroutineDispatcher,
        anrLogExtractorCallback: (String, String) -> Unit
    ) {
        launchMonitoring(
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager,
            taskDispatcher,
            anrLogExtractorCallback,
        )
    }

    private fun launchMonitoring(
        manager: ActivityManager,
        dispatcher: CoroutineDispatcher,
        function: (String, String) -> Unit
    ) {
        // Only the first ANR trace is ever delivered; once anrReported is set, later calls launch
        // nothing. A later launch of the app skips the ANRs that an earlier one delivered.
        if (!anrReported.get()) {
            AdScopeProvider.getDefaultScope().launch(dispatcher) {
                withTimeout(60_000L) {
                    @Suppress("KotlinConstantConditions")
                    try {
                        extractAnrTrace(
                            manager.getHistoricalProcessExitReasons(null, 0, 0).first {
                                it.reason == ApplicationExitInfo.REASON_ANR && it.timestamp > PrefsStore.getInstance().getLong("anr_last_time", -1L)
                            },
                            function
                        )
                    } catch (e: NoSuchElementException) {
                        Logger2.logError("No ANR report was found in HistoricalProcessExitReasons", true)
                    }
                }
            }
        }
    }

    private fun extractAnrTrace(info: ApplicationExitInfo, function: (String, String) -> Unit) {
        try {
            if (anrReported.get()) return
            // A null trace stream delivers nothing, yet the timestamp below is still stored.
            info.traceInputStream?.use { inputStream ->
                InputStreamReader(inputStream).use { inputStreamReader ->
                    BufferedReader(inputStreamReader).use { bufferedReader ->
                        val join = bufferedReader.lines().collect(Collectors.joining("\n"))
                        try {
                            val mainThreadSubstring = join.split("\n").first { it.startsWith("\"main\"") }
                            val joinSubString = join.substring(join.indexOf(mainThreadSubstring))
                            val mainThreadStackTrace = joinSubString.split("\n")
                            val joinSubStringMainThreadOnly = joinSubString.substring(
                                0,
                                joinSubString.indexOf(
                                    mainThreadStackTrace[mainThreadStackTrace.indexOfFirst { it.isEmpty() } - 1]
                                )
                            )

                            function(joinSubStringMainThreadOnly + "ProcessId = " + info.pid + "\n", "ANR")
                            // Set only after the main-thread extract succeeds.
                            anrReported.set(true)
                        } catch (e: Exception) {
                            // Reached when no line starts with "main", when no blank line follows
                            // it (index -2), or when the callback above throws; anrReported stays
                            // unset.
                            function(join, "ANR_TRACE_TOTAL")
                            Logger2.logException(e)
                        }
                    }
                }
            }
            // Delivered on either path: its time is kept so that later launches skip it.
            PrefsStore.getInstance().putLong("anr_last_time", info.timestamp)
        } catch (e: IOException) {
            // The timestamp is then not stored, so a later launch tries the same record again.
            Logger2.logException(e)
        }
    }
}
