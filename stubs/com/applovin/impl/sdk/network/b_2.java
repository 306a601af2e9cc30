// Stand-in for the AppLovin SDK network client (obfuscated "network.b"; the SDK is not served
// here): posts a JSON body on a background thread, retrying failures, and answers a callback.
package com.applovin.impl.sdk.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class b_2 {
    public interface d<T> {
        void a(int errorCode, String message, T body);

        void a(T body, int responseCode);
    }

    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AppLovinNetwork");
        thread.setDaemon(true);
        return thread;
    });

    private b_2() {
    }

    public static void post(String url, JSONObject body, int retries, d<JSONObject> callback) {
        executor.execute(() -> {
            int code = -1;
            String message = null;
            for (int attempt = 0; attempt <= retries; attempt++) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        String text = read(connection.getInputStream());
                        callback.a(text.isEmpty() ? new JSONObject() : new JSONObject(text), code);
                        return;
                    }
                    message = connection.getResponseMessage();
                } catch (Exception e) {
                    message = e.toString();
                }
            }
            callback.a(code, message, null);
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
