/*
 * Holds stateless helpers used across the SDK: a coroutine exception handler that logs uncaught
 * failures, a Base64 shape check, a probe for whether the WebView cookie store can be reached, and
 * a population standard deviation over longs. None of them keep state between calls, so they can
 * be called in any order.
 */
package p.haeg.adcore

import android.webkit.CookieManager
import java.util.regex.Pattern
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.CoroutineContext
import kotlin.math.pow
import kotlin.math.sqrt

internal object AdSdkUtils {

    /**
     * Logs any exception that escapes a coroutine run with this handler, so the failure is
     * recorded instead of crashing the process. The error line is flagged to be shown to the user.
     */
    val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Logger2.logError("DefaultCoroutineExceptionHandler =>", showToUser = true)
            Logger2.logException(exception)
        }
    }

    fun isBase64(str: String?): Boolean {
        // Base64 text always comes in groups of four characters, so any other length is rejected
        // before the regex runs.
        if (str == null || str.length % 4 != 0) {
            return false
        }
        // The pattern is compiled again on each call. It accepts only the standard alphabet with
        // at most two trailing "=" pads: "QUJD" and "QUI=" match, but "Q===" does not.
        val pattern = Pattern.compile(
            "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$"
        )
        return pattern.matcher(str).matches()
    }

    fun isCookieManagerAvailable(): Boolean {
        return try {
            // Only a failure matters here. If getInstance throws, for example when WebView is
            // missing, the Throwable is caught and the check returns false.
            CookieManager.getInstance()
            true
        } catch (t: Throwable) {
            false
        }
    }

    fun calculateStandardDeviation(listOfNumbers: List<Long>): Long {
        if (listOfNumbers.isEmpty()) {
            return 0L // To avoid division by zero
        }

        // Uses the population formula, dividing by n and not n-1. For [2,4,4,4,5,5,7,9] the mean
        // is 5, the squared differences sum to 32, the variance is 4 and the result is 2. toLong
        // truncates, so a deviation of 1.9 returns 1.
        val mean: Double = listOfNumbers.sum().toDouble() / listOfNumbers.size
        val sumOfSquaredDifferences: Double = listOfNumbers.sumOf { (it - mean).pow(2) }
        val variance = sumOfSquaredDifferences / listOfNumbers.size

        // Calculate the square root of the variance to get the standard deviation
        return sqrt(variance).toLong()
    }
}
