// Stand-in for the ad server (the ad service is not rebuilt): a local HTTP server on 127.0.0.1.
// POST /srv answers with the body it was given for the placement named in the request (204 when
// none); GET /media/<name> serves the files it was given; every other request is recorded as a
// beacon and answered 200.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdServerStandIn {
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> beacons = new CopyOnWriteArrayList<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                if (path.equals("/srv")) {
                    String request = read(exchange.getRequestBody());
                    requests.add(request);
                    String answer = answers.get(placementOf(request));
                    body = answer == null ? null : answer.getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/media/")) {
                    body = files.get(path.substring(7));
                } else {
                    beacons.add(exchange.getRequestURI().toString());
                    body = new byte[0];
                }
                if (body == null) {
                    exchange.sendResponseHeaders(path.equals("/srv") ? 204 : 404, -1);
                } else {
                    exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    private static String placementOf(String request) {
        try {
            return new JSONObject(request).optString("placementId");
        } catch (JSONException e) {
            return "";
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) != -1; ) {
            bytes.write(chunk, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
