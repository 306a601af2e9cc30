/*
 * Collects helpers for thread dispatch, hashing, version and substring parsing, sampling,
 * finishing activities, URL scraping, and a whitelist of simple types used in reflection checks.
 * The simple-type set is built once at load time by buildSimpleTypes and then read by
 * isSimpleType, isSimpleValue and isCustomTypePair. Thread work goes through isOnMainThread:
 * runOnAnyThread and scheduleFinish use it to choose between running inline, posting to the main
 * looper, or handing off to TaskExecutor. URL scraping runs from extractUrlsFromJson, which takes
 * string values from JsonUtils2, into extractUrls, which applies urlPattern.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.text.TextUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.math.BigDecimal
import java.math.BigInteger
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.regex.Pattern
import org.json.JSONObject

object ClassUtils {

    /**
     * Filled once when the object initializes. Membership is by exact Class identity, so
     * subclasses and other array dimensions do not match.
     */
    @JvmField
    val simpleTypes: Set<Class<*>> = buildSimpleTypes()

    @JvmField
    val urlPattern: Pattern =
        Pattern.compile("((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
            Pattern.CASE_INSENSITIVE)

    /**
     * Boxed, primitive and array forms are added separately because they are distinct Class
     * objects. For example, Int::class.javaObjectType is java.lang.Integer while javaPrimitiveType
     * is int.
     */
    @JvmStatic
    fun buildSimpleTypes(): Set<Class<*>> = HashSet<Class<*>>().apply {

        add(Array<Boolean>::class.java)
        add(Boolean::class.javaObjectType)
        add(BooleanArray::class.java)
        add(Boolean::class.javaPrimitiveType!!)

        add(Array<Char>::class.java)
        add(Char::class.javaObjectType)
        add(Char::class.javaPrimitiveType!!)

        add(Array<Byte>::class.java)
        add(Byte::class.javaObjectType)
        add(ByteArray::class.java)
        add(Byte::class.javaPrimitiveType!!)

        add(Array<Short>::class.java)
        add(Short::class.javaObjectType)
        add(ShortArray::class.java)
        add(Short::class.javaPrimitiveType!!)

        add(Array<Int>::class.java)
        add(Int::class.javaObjectType)
        add(IntArray::class.java)
        add(Int::class.javaPrimitiveType!!)

        add(Array<Long>::class.java)
        // Only Long also gets a two-dimensional boxed array entry.
        add(Array<Array<Long>>::class.java)
        add(Long::class.javaObjectType)
        add(LongArray::class.java)
        add(Long::class.javaPrimitiveType!!)

        add(Array<Float>::class.java)
        add(Float::class.javaObjectType)
        add(FloatArray::class.java)
        add(Float::class.javaPrimitiveType!!)

        add(Array<Double>::class.java)
        add(Double::class.javaObjectType)
        add(DoubleArray::class.java)
        add(Double::class.javaPrimitiveType!!)

        add(Void::class.java)
        add(Void.TYPE)

        add(Class::class.java)
        // Class<*>[] is registered through the runtime class of an empty array.
        add(emptyArray<Class<*>>().javaClass)

        add(String::class.java)

        add(BigInteger::class.java)
        add(BigDecimal::class.java)
        add(AtomicBoolean::class.java)
        add(AtomicInteger::class.java)
        add(AtomicLong::class.java)
    }

    /**
     * True when the given process is this process and runs in the foreground.
     */
    @JvmStatic
    fun Context?.isProcessInForeground(
        processName: String?,
    ): Boolean {
        // A null context, or a null or empty name, returns false before any system service lookup.
        if (this == null || processName.isNullOrEmpty()) return false
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return false
        val runningProcesses = activityManager.runningAppProcesses ?: return false
        // All three must hold: foreground importance, a matching name, and the calling process's
        // pid. A same-named process with another pid does not count.
        return runningProcesses.any { p ->
            p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    !p.processName.isNullOrEmpty() &&
                    p.processName == processName &&
                    p.pid == Process.myPid()
        }
    }

    /**
     * Runs the runnable right away on the main thread, otherwise hands it to the [TaskExecutor].
     */
    @JvmStatic
    fun runOnAnyThread(runnable: Runnable) {
        // Exceptions are caught and logged only on the inline path; a runnable posted to
        // TaskExecutor is not wrapped here.
        if (isOnMainThread()) {
            try {
                runnable.run()
            } catch (t: Exception) {
                Logger2.logException(t)
            }
        } else {
            TaskExecutor.getInstance().post(runnable)
        }
    }

    @JvmStatic
    fun postToMainThread(runnable: Runnable) {
        // A new Handler is made on each call. The runnable always runs later on the main looper,
        // even when this is called from the main thread.
        Handler(Looper.getMainLooper()).post(runnable)
    }

    @JvmStatic
    fun String.md5Hex(): String {
        // Returns an empty string if the MD5 algorithm is unavailable.
        return try {
            val md = MessageDigest.getInstance("MD5")
            // Kotlin's toByteArray encodes in UTF-8.
            md.update(this.toByteArray())
            // Each byte is masked to 0..255 and padded to two hex digits, so -1 becomes ff and 10
            // becomes 0a. The 16-byte digest gives 32 characters.
            md.digest().joinToString(separator = "") {
                (it.toInt() and 0xFF).toString(16).padStart(2, '0')
            }
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    @JvmStatic
    inline fun parseVersionCode(version: String): Int = if (TextUtils.isEmpty(version)) -1 else try {
        version.replace(".", "").toInt()
    } catch (e: NumberFormatException) {
        -1
    }

    @JvmStatic
    fun isClassAvailable(className: String): Boolean {
        return try {
            // The one-argument forName also initializes the class. Only ClassNotFoundException is
            // turned into false.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    @JvmStatic
    fun isOnMainThread(): Boolean {
        // Looper.isCurrentThread exists from API 23; older versions compare the thread objects
        // instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Looper.getMainLooper().isCurrentThread
        } else {
            Thread.currentThread() == Looper.getMainLooper().thread
        }
    }

    @JvmStatic
    inline fun runDelayed(
        runnable: Runnable,
        delayMillis: Long,
    ) {
        TaskExecutor.getInstance().postDelayed(runnable, delayMillis)
    }

    @JvmStatic
    fun Double.shouldSample(): Boolean {
        // The receiver is the sampling rate and nextFloat lies in [0,1). A rate of 0.25 returns
        // true about a quarter of the time, and 1.0 or more always returns true.
        return Random().nextFloat() <= this
    }

    @JvmStatic
    fun finishActivity(wr: WeakReference<Activity>) {
        val activity = wr.get()
        // A destroyed activity is skipped and the reference is kept.
        if (activity != null && !activity.isDestroyed) {
            // onBackPressed is invoked before finish, so any back handling the activity defines
            // runs first. clear then drops the reference, so later calls with the same wr find
            // nothing.
            activity.onBackPressed()
            activity.finish()
            wr.clear()
        }
    }

    @JvmStatic
    fun Throwable.stackTraceOf(): String {
        val stringWriter = StringWriter()
        // printStackTrace writes the full trace, including causes, into the in-memory writer.
        printStackTrace(PrintWriter(stringWriter))
        return stringWriter.toString()
    }

    @JvmStatic
    fun isCustomTypePair(first: Class<*>, second: Class<*>): Boolean {
        // True only when the classes differ and the first is in simpleTypes; the second class's
        // own type is not checked.
        return first != second && first.isSimpleType()
    }

    @JvmStatic
    fun Class<*>.isSimpleType(): Boolean {
        return simpleTypes.contains(this)
    }

    @JvmStatic
    fun Any.isSimpleValue() = simpleTypes.contains(this.javaClass) || this.javaClass.isEnum

    @JvmStatic
    fun Field.isInternalFieldType(): Boolean {
        // A null package yields false. Otherwise the type's package name must start with one of
        // two fixed prefixes.
        val pack = type.`package`
        return pack != null && pack.name != null &&
                (pack.name.startsWith("com.appharbr") ||
                        pack.name.startsWith("p.haeg.adcore"))
    }

    @JvmStatic
    inline fun safeSubstring(inputString: String, startIndex: Int, endIndex: Int): String {
        return if (TextUtils.isEmpty(inputString)) {
            inputString
        } else {
            // Only endIndex is clamped: for abcdef, (2, 100) gives cdef, while a bad startIndex
            // still throws from substring. Empty input is returned unchanged.
            val safeEndIndex = minOf(endIndex, inputString.length)
            inputString.substring(startIndex, safeEndIndex)
        }
    }

    @JvmStatic
    fun extractUrls(string: String): Set<String> {
        // The pattern is converted to a Regex on every call. Duplicate matches collapse in the
        // returned set.
        return urlPattern.toRegex()
            .findAll(string)
            .map { it.value }
            .toSet()
    }

    @JvmStatic
    fun extractUrlsFromJson(json: JSONObject?): Set<String> {
        if (json == null) return emptySet()

        // URLs from each string value JsonUtils2 collects are merged into one set, so the same
        // link in two fields appears once.
        return JsonUtils2.collectStringValues(json)
            .flatMap { valueString -> extractUrls(valueString) }
            .toSet()
    }

    /**
     * A null or empty array counts as containing any value; for example, a null array returns true
     * for any argument.
     */
    @JvmStatic
    fun <T> Array<T>?.arrayContainsOrEmpty(value: T) = this.isNullOrEmpty() || this.contains(value)

    /**
     * Finishes the activity on the main thread; false when there is no live activity to finish.
     */
    @JvmStatic
    fun scheduleFinish(wr: WeakReference<Activity>?): Boolean {
        // finishActivity reads the reference again and rechecks isDestroyed when it actually runs.
        val activity = wr?.get()
        return if (wr != null && activity != null && !activity.isDestroyed) {
            // On the main thread it finishes at once; from any other thread it is posted there.
            if (isOnMainThread()) runOnAnyThread { finishActivity(wr) }
            else postToMainThread { finishActivity(wr) }
            // True means a finish was started or queued, not that the activity has already
            // finished.
            true
        } else false
    }
}
