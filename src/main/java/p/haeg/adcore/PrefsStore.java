/*
 * Wraps one SharedPreferences file and a files directory, keeping preferences, editor, files path,
 * instance and database helper in static fields shared across the process. getOrCreate must run
 * before getInstance or getHelper return anything but null; it builds the store through
 * StorageFactory from the application context. Writes go through the one shared editor, mostly
 * with asynchronous apply; objects are stored as Gson JSON strings and read back wrapped in
 * ResultHolder, with caught failures sent to ErrorReporter instead of thrown.
 */
package p.haeg.adcore;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

/**
 * Persists small typed values and larger JSON blobs.
 */
public class PrefsStore {

    /**
     * Static, so every PrefsStore constructed overwrites these for all callers.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor editor;
    public static PrefsStore instance;
    public static AdDatabase helper;
    public static String filesDirPath;


    public PrefsStore(@NonNull Context context) {
        prefs = context.getSharedPreferences("com_geoedge_storage", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // getFilesDir() is concatenated as a File, giving its path plus /GEFiles, which
        // readLocalFile and markFileDownloaded both use.
        filesDirPath = context.getFilesDir() + "/GEFiles";
    }

    /** Creates the shared store and database on first use. */
    public static PrefsStore getOrCreate(@NonNull Context context) {
        // The database helper is set in the same branch, so it stays null until the first
        // getOrCreate.
        if (instance == null) {
            instance = new StorageFactory(context).create();
            helper = AdDatabase.getInstance(context);
        }
        return instance;
    }

    @NonNull
    public static AdDatabase getHelper() {
        return helper;
    }

    /** Synchronous write forces a disk sync; avoid on the main thread. */
    public void putStringNow(@NonNull String key, String value) {
        editor.putString(key, value).commit();
    }

    public void putBoolean(@NonNull String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    public void remove(@NonNull String key) {
        editor.remove(key).apply();
    }

    public void removeAll(String... keys) {
        // An empty call writes nothing; otherwise all removals go out in one apply.
        if (keys.length < 1) {
            return;
        }
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void putString(@NonNull String key, String value) {
        editor.putString(key, value).apply();
    }

    public void putLong(@NonNull String key, long value) {
        editor.putLong(key, value).apply();
    }

    @NonNull
    public static PrefsStore getInstance() {
        return instance;
    }

    @NonNull
    public String readLocalFile(String fileHash) {
        try {
            // Any failure is reported and becomes an empty string, so callers cannot tell a
            // missing file from an empty one.
            return FileUtils.readFile(filesDirPath, fileHash);
        } catch (Exception e) {
            AdEventReporter2.reportEvent(LogLevel.FILE_CORRUPTED, "Couldn't read local file: '" + filesDirPath + "/" + fileHash + "'\n" + e.getMessage());
            ErrorReporter.report(e);
        }
        return "";
    }

    /**
     * Stores the object as JSON, or clears the key when obj is null.
     */
    public <T> void putObject(@NonNull String key, T obj, @NonNull Type type) {
        try {
            if (obj == null) {
                editor.putString(key, null).apply();
                return;
            }
            Gson gson = new GsonBuilder().create();
            String json = gson.toJson(obj, type);
            putString(key, json);
        } catch (JsonIOException e) {
            ErrorReporter.report(e);
        }
    }

    public <I> void putCached(@NonNull String key, @NonNull ResultHolder<I> value) {
        try {
            // The anonymous subclass captures ResultHolder<I> as a Type for Gson; a
            // RuntimeException here or in putObject is reported instead of thrown.
            Type resultType = new TypeToken<ResultHolder<I>>() {
            }.getType();
            putObject(key, value, resultType);
        } catch (RuntimeException e) {
            ErrorReporter.report(e);
        }
    }

    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    @Nullable
    public String getString(@NonNull String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public long getLong(@NonNull String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Loads a cached value, returning an empty holder when the key is missing or cannot be read.
     */
    @NonNull
    public <T> ResultHolder<T> getObject(String key, Class<T> genericType) {
        ResultHolder<T> result = new ResultHolder<>();

        try {
            try {
                Gson gson = new GsonBuilder().create();
                // The holder type is parameterized with genericType at runtime so Gson can build
                // the inner value as that class.
                Type resultType = TypeToken.getParameterized(ResultHolder.class, genericType).getType();
                String json = prefs.getString(key, null);
                // A missing key returns the empty holder made above, not null.
                if (json == null) {
                    return result;
                }
                result = gson.fromJson(json, resultType);
            } catch (JsonSyntaxException | JsonIOException e) {
                // A Gson failure repeats the same read and parse once; if that throws again, the
                // outer catch reports it and the empty holder is returned.
                Gson gson = new GsonBuilder().create();
                Type resultType = TypeToken.getParameterized(ResultHolder.class, genericType).getType();
                String json = prefs.getString(key, null);
                if (json == null) {
                    return result;
                }
                result = gson.fromJson(json, resultType);
            }

        } catch (RuntimeException e) {
            ErrorReporter.report(e);
            AdEventReporter2.reportEvent(LogLevel.DEBUG, ClassUtils.stackTraceOf(e));
        }
        return result;
    }
    
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void markFileDownloaded(String uri, String localHash, String fileDownloaded, String keyFileDownloadedTimeStamp) {
        // The flag and timestamp are written only after a successful download, so a failure leaves
        // earlier values in place.
        if (FileUtils.downloadFile(filesDirPath, localHash, uri)) {
            putBoolean(fileDownloaded, true);
            putLong(keyFileDownloadedTimeStamp, System.currentTimeMillis());
        }
    }


    /**
     * Builds the store from the application context.
     */
    public static class StorageFactory {

        public final WeakReference<Context> contextRef;

        public StorageFactory(@NonNull Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }

            // Holding the application context, weakly, keeps an Activity passed in from being
            // retained; create reads it back.
            this.contextRef = new WeakReference<>(context.getApplicationContext());
        }

        public PrefsStore create() {
            return new PrefsStore(contextRef.get());
        }
    }
}
