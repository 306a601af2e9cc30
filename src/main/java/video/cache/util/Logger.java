/*
 * Writes to Android's log only when the static enabled flag is set and the static level threshold
 * allows the message, comparing level against the Log priority constants. When tag is non-empty,
 * withTag puts it in front of each log tag, and joinArgs builds the text of verbose messages. The
 * class also serves as a Gson ObjectConstructor that creates a new concurrent sorted map on each
 * call, separate from the logging.
 */
package video.cache.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.internal.ObjectConstructor;

import java.util.concurrent.ConcurrentSkipListMap;

public final class Logger implements ObjectConstructor {
    public static boolean enabled = false;
    /**
     * INFO by default, so the debug methods print nothing until level is lowered to Log.DEBUG or
     * below; error output passes at every level up to ERROR.
     */
    public static int level = Log.INFO;
    public static String tag = "";

    public static void debugWithException(String s, Throwable tr) {
        if (!enabled) {
            return;
        }
        if (level <= Log.DEBUG) {
            // Both debug methods use one fixed tag, with the configured prefix added, instead of a
            // tag from the caller.
            Log.d(withTag("CSJ_VIDEO_MEDIA"), s, tr);
        }
    }

    public static void errorWithException(String s, String s2, Throwable tr) {
        if (!enabled) {
            return;
        }
        if (level <= Log.ERROR) {
            Log.e(withTag(s), s2, tr);
        }
    }

    public static void error(String s, String s2) {
        if (!enabled) {
            return;
        }
        // A null message is dropped before the level check; info and debug drop it the same way.
        if (s2 == null) {
            return;
        }
        if (level <= Log.ERROR) {
            Log.e(withTag(s), s2);
        }
    }

    public static void verbose(String s, Object... objects) {
        if (!enabled) {
            return;
        }
        if (level <= Log.INFO) {
            Log.v(withTag(s), joinArgs(objects));
        }
    }

    public static void info(String s, String s2) {
        if (!enabled) {
            return;
        }
        if (s2 == null) {
            return;
        }
        if (level <= Log.INFO) {
            Log.i(withTag(s), s2);
        }
    }

    public static void debug(String s) {
        if (!enabled) {
            return;
        }
        if (s == null) {
            return;
        }
        if (level <= Log.DEBUG) {
            Log.d(withTag("CSJ_VIDEO_MEDIA"), s);
        }
    }

    /**
     * With tag "net" and s "Cache" the result is "[net]-[Cache] ", with a trailing space because
     * joinArgs adds one after each argument.
     */
    public static String withTag(String s) {
        if (TextUtils.isEmpty(tag)) {
            return s;
        }
        return joinArgs("[" + tag + "]-[" + s + "]");
    }

    /**
     * Each argument is followed by a space, and a null argument is written as " null ". For
     * example, ("a", null) gives "a  null  ", and no arguments give "".
     */
    public static String joinArgs(Object... args) {
        int length = args.length;
        if (length == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            Object arg = args[i];
            if (arg != null) {
                sb.append(arg.toString());
            } else {
                sb.append(" null ");
            }
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Gson calls construct to create a fresh instance, so each call returns a new empty map.
     */
    @Override
    public Object construct() {
        return new ConcurrentSkipListMap();
    }
}
