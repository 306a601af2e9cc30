/*
 * Reports the SDK's exceptions in two ways. report logs the trace, stores it under the cache key
 * and sends it at once, while reportException only writes the trace under a fixed key for
 * reportCrash to send on a later start. Without a PrefsStore instance nothing is stored, and
 * reportCrash sends nothing.
 */
package p.haeg.adcore

import android.util.Log

/**
 * Sends the SDK's own exceptions to the event endpoint. The text is first kept in prefs under the
 * cache key, so a crash that kills the process is sent on the next start.
 */
internal object ErrorReporter {
    private const val CRASH_KEY = "saved_crash"

    @JvmStatic
    fun report(error: Throwable, cacheKey: String, level: LogLevel, title: String, adDataSink: Any?) {
        Logger2.logException(error)
        val trace = Log.getStackTraceString(error)
        PrefsStore.getInstance()?.putString(cacheKey, trace)
        // A sink that is not an AdDataSink is replaced by an empty one, so the event is still
        // sent.
        AdEventReporter2.reportEventInternal(cacheKey, level, title, trace, adDataSink as? AdDataSink ?: AdDataSink("", null))
    }

    /**
     * Defaults for callers with no context: the "saved_exception" key, an SDK_EXCEPTION level and
     * no sink.
     */
    @JvmStatic
    fun report(error: Throwable) = report(error, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null)

    /** Called from the crash handler: the process may die, so the trace is only written down. */
    @JvmStatic
    fun reportException(exception: Exception) {
        PrefsStore.getInstance()?.putStringNow(CRASH_KEY, Log.getStackTraceString(exception))
    }

    /** Sends the crash written down by an earlier run, if any. */
    @JvmStatic
    fun reportCrash(adDataSink: Any?) {
        // Stops when there is no PrefsStore; the "" default stands for no saved crash.
        val saved = PrefsStore.getInstance()?.getString(CRASH_KEY, "") ?: return
        if (saved.isNotEmpty()) {
            AdEventReporter2.reportEventInternal(CRASH_KEY, LogLevel.SDK_EXCEPTION, "crash", saved, adDataSink as? AdDataSink ?: AdDataSink("", null))
        }
    }
}
