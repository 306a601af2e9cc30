/*
 * Resolves a media URL to a local cached copy, downloading it once into a calsavex.ads-cache
 * folder under the app cache directory. Callers set listener, call exec, and then use getUri,
 * which returns the cached file path only after a load has succeeded and the file is non-empty,
 * and otherwise the original URL. exec finishes at once for android.resource URLs and for readable
 * non-empty cached files; otherwise FileDownloadTask streams the file on the AsyncTask thread pool
 * and reports through onLoaded or onLoadError when it ends. The cached and loadFailed flags are
 * the state shared between exec, the task and getUri.
 */
package com.calsavex.ads.ads.tools;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.calsavex.ads.Controller;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class FileLoader {
    public boolean cached = false;
    public boolean loadFailed = false;
    public String cacheDir;
    public String cachedFilePath;
    public String url;
    public OnLoadedListener listener;

    public FileLoader(String url) {
        this.url = url;
        // Resource URLs are never cached, so cacheDir and cachedFilePath stay null and every
        // method must check for this prefix before touching them.
        if (url.contains("android.resource://")) {
            return;
        }
        cacheDir = Controller.getInstance().context.getCacheDir() + File.separator + "calsavex.ads-cache";
        // The file name is the last path segment: a URL ending in /media/clip.mp4 maps to
        // calsavex.ads-cache/clip.mp4 in the cache directory, so URLs sharing that last segment
        // share one file.
        cachedFilePath = cacheDir + File.separator + this.url.split("/")[this.url.split("/").length - 1];
    }

    public final void exec() {
        if (url.contains("android.resource://")) {
            if (listener != null) {
                listener.onLoaded();
            }
            return;
        }
        File d = new File(cacheDir);
        d.mkdir();
        File f = new File(cachedFilePath);
        // A zero-length file counts as missing and is downloaded again.
        if (!f.exists() || f.length() == 0) {
            cached = false;
            // The listener is called later from onPostExecute, not from within this call.
            new FileDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, cachedFilePath);
        } else {
            if (!f.canRead()) {
                f.setReadable(true);
            }
            // If the file still cannot be read, neither listener method is called and cached stays
            // false.
            if (f.canRead()) {
                cached = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }
    }

    public final Uri getUri() {
        if (url.contains("android.resource://")) {
            return Uri.parse(url);
        }

        File file = new File(cachedFilePath);
        if (!file.canRead()) {
            file.setReadable(true);
        }

        if (cached && file.exists() && file.length() > 0) {
            return Uri.parse(cachedFilePath);
        } else {
            return Uri.parse(url);
        }
    }

    public abstract static class OnLoadedListener {

        public abstract void onLoaded();
        public abstract void onLoadError();

    }

    public final class FileDownloadTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public final Boolean doInBackground(String... urls) {
            Log.i("FileLoader", "Caching media file: " + cachedFilePath);

            String urlString = urls[0];
            String filePath = urls[1];

            File file = new File(filePath);

            // An existing non-empty file is reported as success without downloading.
            if (!file.exists() || file.length() == 0) {
                try {
                    URL url = new URL(urlString);
                    // Connecting times out after 5 seconds and each read after 30 seconds; a
                    // timeout lands in the catch below.
                    URLConnection urlConnection = (URLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(30000);
                    urlConnection.connect();

                    InputStream input = new BufferedInputStream(urlConnection.getInputStream(), 5 * 1024);

                    OutputStream output = new FileOutputStream(filePath);

                    int count;
                    byte[] chunk = new byte[5 * 1024];
                    while ((count = input.read(chunk)) != -1) {
                        output.write(chunk, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                } catch (Exception e) {
                    // Streams are not closed on this path; a partly written file is removed from
                    // disk.
                    e.printStackTrace();
                    file.delete();
                    loadFailed = true;
                    return false;
                }
            }
            return true;
        }

        @Override
        public final void onPostExecute(Boolean unused) {
            super.onPostExecute(unused);
            // The Boolean result is not used; loadFailed, set only in the catch and reset in
            // onPreExecute, decides which listener method runs.
            if (loadFailed) {
                if (listener != null) {
                    listener.onLoadError();
                }
            } else {
                // Setting cached here is what lets getUri return the local path afterwards.
                cached = true;
                if (listener != null) {
                    listener.onLoaded();
                }
            }
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
            loadFailed = false;
        }

    }
}
