/*
 * Writes messages to the Android log at debug, info, warn or error level, but only when the
 * settings object held by AppManager is non-null and its c() returns true. The settings are read
 * on every call, so a change takes effect at once. The tag is o() plus "-log", with an empty
 * string used for a null o(), and the keyed variants append the key after that. An Exception
 * raised while logging is caught and printed rather than passed to the caller.
 */
package app.ads.logging;

import android.util.Log;

import app.ads.AppManager;

import com.bytedance.sdk.openadsdk.d.p.k;

public final class LogUtil {

    /**
     * AdLogHelper.getResolver calls this on every lookup, so those lookups are logged only when
     * the check below passes.
     */
    public static void logDebug(String message) {
        try {
            k dsConfig = AppManager.getInstance().settings;
            if (null != dsConfig && dsConfig.c()) {
                String pkg = dsConfig.o();
                // Without this, a null o() would yield the tag "null-log".
                String pkgName = pkg == null ? "" : pkg;
                Log.d(pkgName + "-log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logInfo(String message) {
        try {
            k dsConfig = AppManager.getInstance().settings;
            if (null != dsConfig && dsConfig.c()) {
                String pkg = dsConfig.o();
                String pkgName = pkg == null ? "" : pkg;
                Log.i(pkgName + "-log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logWarn(String message) {
        try {
            k dsConfig = AppManager.getInstance().settings;
            if (null != dsConfig && dsConfig.c()) {
                String pkg = dsConfig.o();
                String pkgName = pkg == null ? "" : pkg;
                Log.w(pkgName + "-log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logError(String message) {
        try {
            k dsConfig = AppManager.getInstance().settings;
            if (null != dsConfig && dsConfig.c()) {
                String pkg = dsConfig.o();
                String pkgName = pkg == null ? "" : pkg;
                Log.e(pkgName + "-log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The key is appended with no separator: o() returning "ads" and key "Net" gives the tag
     * "ads-logNet", and a null o() gives "-logNet".
     */
    public static void logDebug(String key, String message) {
        try {
            k dsConfig = AppManager.getInstance().settings;
            if (null != dsConfig && dsConfig.c()) {
                String pkg = dsConfig.o();
                String pkgName = pkg == null ? "" : pkg;
                Log.d(pkgName + "-log" + key, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logInfo(String key, String message) {
        try {
            k dsConfig = AppManager.getInstance().settings;
            if (null != dsConfig && dsConfig.c()) {
                String pkg = dsConfig.o();
                String pkgName = pkg == null ? "" : pkg;
                Log.i(pkgName + "-log" + key, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logWarn(String key, String message) {
        try {
            k dsConfig = AppManager.getInstance().settings;
            if (null != dsConfig && dsConfig.c()) {
                String pkg = dsConfig.o();
                String pkgName = pkg == null ? "" : pkg;
                Log.w(pkgName + "-log" + key, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
