/*
 * Wraps android.util.Log under the fixed tag AppHarbr and exposes each call to Java as a static
 * with optional arguments. Every Throwable overload ends in logException.
 */
package p.haeg.adcore

import android.util.Log

/** The SDK's log: messages go to logcat under one tag; user-facing ones at a higher level. */
object Logger2 {
    private const val TAG = "AppHarbr"

    @JvmStatic
    @JvmOverloads
    fun log(message: String, showToUser: Boolean = false) {
        // showToUser chooses the info level over debug; the message itself is not changed.
        if (showToUser) Log.i(TAG, message) else Log.d(TAG, message)
    }

    @JvmStatic
    fun log(throwable: Throwable) = logException(throwable)

    @JvmStatic
    @JvmOverloads
    fun logError(message: String, showToUser: Boolean = false) {
        Log.e(TAG, message)
    }

    @JvmStatic
    fun logError(throwable: Throwable) = logException(throwable)

    @JvmStatic
    fun logException(throwable: Throwable) {
        // A throwable without a message is logged under its class name, and its stack trace is
        // attached.
        Log.e(TAG, throwable.message ?: throwable.javaClass.name, throwable)
    }

    @JvmStatic
    fun error(throwable: Throwable) = logException(throwable)

    @JvmStatic
    @JvmOverloads
    fun warn(message: String, showToUser: Boolean = false) {
        Log.w(TAG, message)
    }

    /**
     * debug and logDebug both forward to log with the same arguments.
     */
    @JvmStatic
    @JvmOverloads
    fun debug(message: String, showToUser: Boolean = false) = log(message, showToUser)

    @JvmStatic
    @JvmOverloads
    fun logDebug(message: String, showToUser: Boolean = false) = log(message, showToUser)
}
