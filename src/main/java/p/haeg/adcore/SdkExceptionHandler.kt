/*
 * A crash counts as the SDK's when any stack frame's class name starts with either package prefix.
 * Chaining on to the earlier handler keeps the platform's normal crash handling for every crash.
 */
package p.haeg.adcore

/**
 * The process's uncaught-exception handler while the SDK runs: a crash with the SDK's own frames
 * goes to the callback, and every crash then goes on to the handler that was there before.
 */
class SdkExceptionHandler(private val callback: Callback) : Thread.UncaughtExceptionHandler {
    /**
     * Read at construction, so an instance must be built before it is installed as the default
     * handler; built afterwards, it would hold itself here.
     */
    private val previous: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        if (throwable.stackTrace.any { it.className.startsWith("p.haeg.adcore") || it.className.startsWith("com.appharbr") }) {
            callback.onException(throwable)
        }
        previous?.uncaughtException(thread, throwable)
    }

    interface Callback {
        fun onException(exception: Throwable)
        fun onSdkInitialized()
    }
}
