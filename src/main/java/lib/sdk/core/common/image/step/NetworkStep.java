/*
 * Fetches request.url with HttpURLConnection and queues the next step. A 2xx answer leads to a
 * DecodeStep marked not cached. Any other status leads to an ErrorStep carrying that status. Once
 * every attempt has thrown, it queues ErrorStep 1004 with the last IOException. Successful bytes
 * are stored under key in both getResultCache and getBitmapCache before decoding.
 */
package lib.sdk.core.common.image.step;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lib.sdk.core.common.image.loader.ImageRequest;

/**
 * Downloads the image bytes, tried 1 + retryCount times; keeps them in the memory and disk caches.
 */
public final class NetworkStep implements RequestStep {
    public final String key;

    public NetworkStep(String key) {
        this.key = key;
    }

    @Override
    public String getName() {
        return "net_request";
    }

    @Override
    public void execute(ImageRequest request) {
        IOException last = null;
        // Only an IOException leads to another try, while a non-2xx status ends at once. A
        // retryCount of 2 gives attempts 0, 1 and 2, and a negative count gives one.
        for (int attempt = 0; attempt <= Math.max(0, request.retryCount); attempt++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
                // A zero or negative timeoutMs means 10 seconds, used for both connecting and
                // reading.
                int timeout = request.timeoutMs > 0 ? request.timeoutMs : 10_000;
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                try {
                    int code = connection.getResponseCode();
                    if (code < 200 || code >= 300) {
                        request.addTask(new ErrorStep(code, "http status " + code, null));
                        return;
                    }
                    byte[] bytes = readAll(connection.getInputStream());
                    request.engine.getResultCache(request.cacheDir).put(key, bytes);
                    request.engine.getBitmapCache(request.cacheDir).put(key, bytes);
                    request.addTask(new DecodeStep(bytes, key, false));
                    return;
                } finally {
                    // Runs on every exit from an attempt, including the early returns and an
                    // IOException from getResponseCode, so each connection is released before the
                    // next try.
                    connection.disconnect();
                }
            } catch (IOException e) {
                last = e;
            }
        }
        request.addTask(new ErrorStep(1004, "net request failed", last));
    }

    /**
     * Reads to end of stream in 8 KiB chunks and closes the stream even when a read throws.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
