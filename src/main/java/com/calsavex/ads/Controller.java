/*
 * Holds the SDK's shared state in one lazily created singleton and runs HTTP calls on a two-thread
 * pool, delivering the answers on the main thread. init must run first: it sets the contexts, the
 * server URL and the main-thread handler that http, AdUnit and AdRequest read, and it rebuilds the
 * placement map from the config.
 */
package com.calsavex.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calsavex.ads.consent.ConsentIManager;
import com.calsavex.ads.device.DeviceDescriptor;
import com.calsavex.ads.exceptions.DioSdkException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's single entry: holds the app context, the device, the consent snapshot, the settings
 * and the placements, and makes the HTTP calls to the ad server.
 */
public final class Controller {
    private static Controller instance;

    public Context context;
    /**
     * The application context, which AdUnit.redirect uses to start activities outside any screen.
     */
    public Context appContext;
    public DeviceDescriptor deviceDescriptor;
    public ConsentIManager consentManager;
    public boolean omEnabled;
    /**
     * Percent of an ad that must be in view before its impression counts.
     */
    public int impressionThreshold = 50;
    /**
     * Base URL of the ad server, a setting of the host.
     */
    public String serverUrl;
    public final Map<String, Placement> placements = new HashMap<>();
    /**
     * At most two HTTP calls run at once; further calls wait in the pool's queue in the order they
     * were submitted.
     */
    public final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Created in init; http with a listener posts through it, so init must have run before such a
     * call.
     */
    public Handler mainHandler;

    public static synchronized Controller getInstance() {
        if (instance == null) {
            instance = new Controller();
        }
        return instance;
    }

    /**
     * placementsConfig maps each placement id to its settings, with "type" one of the
     * AdUnitTypeUtil names (HEADLINE, INTERSCROLLER, ...).
     */
    public void init(Context context, String serverUrl, JSONObject placementsConfig) throws JSONException {
        this.context = context;
        this.appContext = context.getApplicationContext();
        this.serverUrl = serverUrl;
        this.mainHandler = new Handler(Looper.getMainLooper());
        deviceDescriptor = new DeviceDescriptor(context);
        consentManager = new ConsentIManager(context);
        // Clearing first makes a repeated init replace every placement, which drops any ad
        // requests the old placements held.
        placements.clear();
        for (Iterator<String> ids = placementsConfig.keys(); ids.hasNext(); ) {
            String id = ids.next();
            // Placement.create picks the subclass from the entry's type. getJSONObject throws if
            // an entry is not an object, and the entries put before it stay in the map.
            placements.put(id, Placement.create(id, placementsConfig.getJSONObject(id)));
        }
    }

    /**
     * Only placements from the last init are known; any other id throws DioSdkException.
     */
    public Placement getPlacement(String placementId) throws DioSdkException {
        Placement placement = placements.get(placementId);
        if (placement == null) {
            throw new DioSdkException("Unknown placement " + placementId);
        }
        return placement;
    }

    /**
     * The level is only written into the message; every call logs at error priority.
     */
    public void logError(String msg, String trace, int level) {
        Log.e("Controller", msg + " (level " + level + ") " + trace);
    }

    public void logError(String msg, String trace, JSONObject params, int level) {
        logError(msg + " " + params, trace, level);
    }

    public void logMessage(int priority, String msg, String tag) {
        Log.println(priority, tag, msg);
    }

    public interface HttpListener {
        void onResponse(int code, String body);
    }

    /**
     * GET when body is null, else a POST of the JSON body, on a background thread. The listener,
     * if any, runs on the main thread; code is -1 when the request failed.
     */
    public void http(final String url, final String body, final HttpListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Assigned on every path: from the response, or -1 in the catch.
                int code;
                // Stays empty when the code is 400 or more or the request fails, so the listener
                // always gets a non-null body.
                String text = "";
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // After five seconds without a connection, or ten without data, the call ends
                    // in an IOException and code -1.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    // A null body means GET, because setting doOutput would make HttpURLConnection
                    // send a POST.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    code = connection.getResponseCode();
                    // Error codes come back without a body, since getInputStream throws for them.
                    // For example, a 404 reaches the listener as 404 with "".
                    if (code < 400) {
                        try (InputStream in = connection.getInputStream()) {
                            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                            byte[] chunk = new byte[4096];
                            // Reads in 4 KB chunks until the end of the stream, then decodes the
                            // whole body as UTF-8 in one step, so multi-byte characters split
                            // across chunks stay intact.
                            for (int n; (n = in.read(chunk)) != -1; ) {
                                bytes.write(chunk, 0, n);
                            }
                            text = bytes.toString("UTF-8");
                        }
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    Log.w("Controller", "HTTP " + url + " failed: " + e);
                    code = -1;
                }
                // Beacons pass no listener, so their answer is dropped.
                if (listener != null) {
                    // Copied into final locals because the anonymous Runnable can only capture
                    // effectively final values.
                    final int fCode = code;
                    final String fText = text;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(fCode, fText);
                        }
                    });
                }
            }
        });
    }
}
