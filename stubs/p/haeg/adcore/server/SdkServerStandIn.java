// Stand-in for the ad-verification SDK's backend servers (config CDN, script CDN and report
// gateway), which cannot be had. A small HTTPS server on this machine that answers the SDK's
// requests from the request and from the config it is given. Point the SDK at it with the setting
// -Dappharbr.endpoint=<baseUrl()> and let the client trust it with sslSocketFactory().
package p.haeg.adcore.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public class SdkServerStandIn {
    /** PKCS12 store (password "standin") with a self-signed certificate for IP 127.0.0.1. */
    private static final String KEY_STORE = "MIIEAgIBAzCCA6wGCSqGSIb3DQEHAaCCA50EggOZMIIDlTCCASwGCSqGSIb3DQEHAaCCAR0EggEZMIIBFTCCAREGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBTFKOlWlaFHJJEKcia8S+IK7b7ZLQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEJFxrV8It8ZT3oCkfhbcmloEUCOkArK628dzwHHSRWSslZPPCICQuFo/XAKG+PYbqzVLgygtj+AVpSLZbRYGY1ZL0ScGmiX7OMVUpX7EhNLMGopL+BCupGQzgng1glnPnr9bMUIwHQYJKoZIhvcNAQkUMRAeDgBzAHQAYQBuAGQAaQBuMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTcyNTczNzEzMDEwggJhBgkqhkiG9w0BBwagggJSMIICTgIBADCCAkcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUVhnzD4YAHyQ1Zy3utoua/YsZGOUCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEqBBCSL77bmKNpN+Kua5HDcrrIgIIB0EIRfXtmTHTZse7zD+oIwYQmsvcfbTlDT4M1FuInpoeQXuHngwK/LhcAK0JXDmU6reGpAHDO/8S2iSRxRvle1eItTHzP5e5BEiCR7lZXK2zO70TRtmZo8nOZ6ror4NsrtzLPkoy1+3BOnVo0eoxh+u7Fd1hkcwZ/zllZo+tyo2Fwbui+9FY4eXZrmaaGYPlRWiFnDYyhBFyMPgBm/F8J/doCJRhA7Pts8QPWJq/OLJV8tjMrXQ0dZ7NWRWP9l2rN+9+Y0aToAelgS3SSAF3tkIWI0+gxiDlS7VqzvsUGv6s1YAnkzZuGBkf09dD8VNQE1s5ooGBCFDQ+O5SdjPyimmPiZwXm2RyaXFEfuSO7waSUsmAWevIJLItkEDpBOGTwVG0vuDEQtJn9CVdf9Xdj8PJ0IfrhffGLDtXOiMaG/BBiZ1s7HLTtJQMb7YjW1fj6ocNnxPIHg1qQ2KkjrH7Y2lNcJIOQ1UrbW/QSaZqEpsXCk0+yIbh7CRCiQAi3DJog2sXbOhgc7W7/SrOt4hxratYHE42MmdfTTfz8W9X/dssg/2BzKxKxQ3WmwAZVofKw4/4QoxMk1Eajay9tS2zZ0x5/cVVjof0r3v44vf8SSp7uME0wMTANBglghkgBZQMEAgEFAAQg8tl44xSWL1m0tR6YqaTljjJ2bc1rx/vgTYUchqxxB/oEFJ5cqcHYdI1/6RkrkrqB+abbsVafAgInEA==";
    private static final char[] PASSWORD = "standin".toCharArray();
    /** Bodies this long or longer are refused with 413, as the real gateway does. */
    private static final int BODY_LIMIT = 512 * 1024;

    /** One request as the server received it: method, path and decoded form fields (top-level values of a JSON post). */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> fields;

        Received(String method, String path, Map<String, String> fields) {
            this.method = method;
            this.path = path;
            this.fields = fields;
        }
    }

    private final String sdkConfig;
    private final String wrapperScript;
    private final String blockList;
    private final Set<String> activeKeys;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, int[]> failures = new ConcurrentHashMap<>();
    private final SSLContext sslContext;
    private final HttpsServer server;

    /**
     * @param sdkConfig     the SDK config JSON served (URL-encoded under "json") at api/sdk_config/android
     * @param wrapperScript the one-line JavaScript served at sdk/v1/sdk.min.js
     * @param blockList     the block-list JSON served at &lt;key&gt;/config.json for an active key
     * @param activeKeys    API keys the backend accepts; any other key gets 403
     */
    public SdkServerStandIn(String sdkConfig, String wrapperScript, String blockList, Set<String> activeKeys) throws Exception {
        this.sdkConfig = sdkConfig;
        this.wrapperScript = wrapperScript;
        this.blockList = blockList;
        this.activeKeys = activeKeys;
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEY_STORE)), PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** A socket factory that trusts this server's certificate. */
    public SSLSocketFactory sslSocketFactory() {
        return sslContext.getSocketFactory();
    }

    /** The next `times` requests to the path are answered with the code. */
    public void failNext(String path, int code, int times) {
        failures.put(path, new int[]{code, times});
    }

    public List<Received> received(String path) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received r : received) {
                if (r.path.equals(path)) result.add(r);
            }
        }
        return result;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] raw = exchange.getRequestBody().readAllBytes();
        String body = new String(raw, StandardCharsets.UTF_8);
        Map<String, String> fields = parseForm(body);
        received.add(new Received(exchange.getRequestMethod(), path, fields));
        int[] failure = failures.get(path);
        if (failure != null && failure[1] > 0) {
            failure[1]--;
            answer(exchange, failure[0], "{\"status\":false}");
        } else if (raw.length >= BODY_LIMIT) {
            answer(exchange, 413, "{\"status\":false}");
        } else if (path.equals("/api/sdk_config/android")) {
            answer(exchange, 200, "{\"json\":\"" + URLEncoder.encode(sdkConfig, "UTF-8") + "\"}");
        } else if (path.equals("/sdk/v1/sdk.min.js")) {
            answer(exchange, 200, wrapperScript);
        } else if (path.endsWith("/config.json")) {
            String key = path.substring(1, path.length() - "/config.json".length());
            if (activeKeys.contains(key)) answer(exchange, 200, blockList);
            else answer(exchange, 403, "inactive");
        } else if ("POST".equals(exchange.getRequestMethod()) && path.startsWith("/api/")) {
            boolean known = activeKeys.contains(fields.get("key"));
            answer(exchange, known ? 200 : 401, "{\"status\":" + known + "}");
        } else {
            answer(exchange, 404, "not found");
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        if (body.isEmpty()) return fields;
        if (body.startsWith("{")) {
            // A JSON post: its top-level values, as text.
            try {
                org.json.JSONObject json = new org.json.JSONObject(body);
                for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    fields.put(key, String.valueOf(json.get(key)));
                }
            } catch (org.json.JSONException e) {
                throw new IOException(e);
            }
            return fields;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
