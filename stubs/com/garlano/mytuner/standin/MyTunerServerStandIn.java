// Stand-in for the app's API server and metadata server, and for the iTunes song search, which
// can't be had: a small HTTP server on this machine answering the calls of API (radios with their
// streams, statistics, geolocation, home tabs, podcasts), MetadataAPI and AppleSongsAPI from the data it is given.
// Point the clients at it with the system property API.BASE_URL_PROPERTY set to baseUrl().
package com.garlano.mytuner.standin;

import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MyTunerServerStandIn implements Closeable {

    private final byte[] hmacKey;
    private final ServerSocket serverSocket;
    private final Gson gson = new Gson();

    /** Radio JSON objects with the server time they last changed; a null object marks a deletion. */
    private final Map<Long, Object[]> radios = new TreeMap<>();
    /** Per radio, the tracks by start time (seconds): {artist, title}. */
    private final Map<Long, TreeMap<Long, String[]>> schedules = new HashMap<>();
    /** IP address prefixes with their location: {latitude, longitude, codes}. */
    private final Map<String, Object[]> ipRanges = new HashMap<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private final List<JsonObject> songs = new ArrayList<>();
    private final Map<Long, JsonObject> podcasts = new HashMap<>();
    private final Map<Long, JsonArray> episodes = new HashMap<>();
    private final JsonArray homeTabs = new JsonArray();

    public MyTunerServerStandIn(String hmacKey) throws IOException {
        this.hmacKey = hmacKey.getBytes(StandardCharsets.UTF_8);
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "mytuner-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/api/";
    }

    public synchronized void putRadio(long changedAt, long id, String name, long country, long ord, String geolocationCodes) {
        JsonObject radio = new JsonObject();
        radio.addProperty("id", id);
        radio.addProperty("name", name);
        radio.addProperty("country", country);
        radio.addProperty("hidden", false);
        radio.addProperty("ord", ord);
        radio.addProperty("status", "AVAILABLE");
        radio.addProperty("geolocation_codes", geolocationCodes);
        radio.addProperty("has_metadata", true);
        radio.addProperty("ignore_metadata", false);
        radio.addProperty("regional_slug", name.toLowerCase(Locale.US).replace(' ', '-'));
        radio.add("streams", new JsonArray());
        radios.put(id, new Object[]{changedAt, radio});
    }

    /** A stream of a radio put before, ranked after its earlier ones; its plain URL is answered in the catalogue's form. */
    public synchronized void addStream(long radioId, long streamId, String url) {
        JsonArray streams = ((JsonObject) radios.get(radioId)[1]).getAsJsonArray("streams");
        JsonObject stream = new JsonObject();
        stream.addProperty("id", streamId);
        stream.addProperty("url", obfuscate(radioId, streamId, url));
        stream.addProperty("rank", streams.size());
        streams.add(stream);
    }

    /** The catalogue's stream-URL form, the inverse of GDAOStream.deObfuscate, with the key it shares. */
    private static String obfuscate(long radio, long id, String url) {
        String key;
        try {
            Field keyField = GDAOStream.class.getDeclaredField("KEY");
            keyField.setAccessible(true);
            key = (String) keyField.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String plain = Base64.getEncoder().encodeToString(url.getBytes(StandardCharsets.UTF_8));
        int pos = (int) (Math.abs(3 * radio + 5 * id) % 1024);
        int xorKey = (int) (Math.abs(11 * id) % 256);
        int dif = (int) (Math.abs(radio - id) % 1024);
        byte[] coded = new byte[plain.length()];
        for (int i = 0; i < coded.length; i++) {
            coded[i] = (byte) (plain.charAt(i) ^ key.charAt(pos) ^ xorKey);
            pos = (pos + dif) % 1024;
        }
        return Base64.getEncoder().encodeToString(coded);
    }

    public synchronized void deleteRadio(long changedAt, long id) {
        radios.put(id, new Object[]{changedAt, null});
    }

    public synchronized void addTrack(long radioId, long startTime, String artist, String title) {
        schedules.computeIfAbsent(radioId, k -> new TreeMap<>()).put(startTime, new String[]{artist, title});
    }

    public synchronized void addIpRange(String ipPrefix, double latitude, double longitude, String... codes) {
        ipRanges.put(ipPrefix, new Object[]{latitude, longitude, codes});
    }

    public synchronized void addSong(long trackId, String artist, String title, String artworkUrl, String previewUrl) {
        JsonObject song = new JsonObject();
        song.addProperty("trackId", trackId);
        song.addProperty("artistName", artist);
        song.addProperty("trackName", title);
        song.addProperty("artworkUrl100", artworkUrl);
        song.addProperty("country", "USA");
        song.addProperty("previewUrl", previewUrl);
        songs.add(song);
    }

    public synchronized void putPodcast(long id, String name, String description, String artist, String artworkUrl) {
        JsonObject podcast = new JsonObject();
        podcast.addProperty("id", id);
        podcast.addProperty("name", name);
        podcast.addProperty("description", description);
        podcast.addProperty("artist_name", artist);
        podcast.addProperty("artwork_url", artworkUrl);
        podcasts.put(id, podcast);
        episodes.putIfAbsent(id, new JsonArray());
    }

    public synchronized void addEpisode(long podcastId, long id, String title, long publishedSeconds, String mediaUrl) {
        JsonObject episode = new JsonObject();
        episode.addProperty("id", id);
        episode.addProperty("title", title);
        episode.addProperty("published_seconds", publishedSeconds);
        episode.addProperty("media_url", mediaUrl);
        episodes.get(podcastId).add(episode);
    }

    /** A home tab with these radios and the given podcasts (put before), in the order added. */
    public synchronized void addHomeTab(String name, String type, List<Long> radioIds, long... podcastIds) {
        JsonObject tab = new JsonObject();
        tab.addProperty("name", name);
        tab.addProperty("type", type);
        tab.add("radio_ids", gson.toJsonTree(radioIds));
        JsonArray tabPodcasts = new JsonArray();
        for (long id : podcastIds) tabPodcasts.add(podcasts.get(id));
        tab.add("podcasts", tabPodcasts);
        homeTabs.add(tab);
    }

    /** The statistics bodies received so far. */
    public synchronized List<JsonObject> receivedStatistics() {
        return new ArrayList<>(statistics);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> handle(socket), "mytuner-standin-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
            // Only a body sized by Content-Length is read, while an HTTP/1.1 server also takes a
            // chunked body. A chunked request has no Content-Length, so it counts as 0 bytes here,
            // and a chunked statistics POST parses an empty string, throws and drops the
            // connection.
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) break;
                read += n;
            }
            String target = requestLine[1];
            String path = target.contains("?") ? target.substring(0, target.indexOf('?')) : target;
            Map<String, String> query = parseQuery(target.contains("?") ? target.substring(target.indexOf('?') + 1) : "");

            int status = 200;
            Object answer;
            synchronized (this) {
                switch (requestLine[0] + " " + path) {
                    case "GET /api/v1/metadata-api/apps/metadata":
                        if (!signatureValid(headers.get("authorization"), query.get("app_codename"), target)) {
                            status = 401;
                            answer = error(401);
                        } else {
                            answer = metadata(query);
                        }
                        break;
                    case "POST /api/v1/apps/statistics":
                        answer = statistics(new String(body, StandardCharsets.UTF_8));
                        break;
                    case "GET /api/v1/apps/radios":
                        answer = radiosSince(Long.parseLong(query.getOrDefault("server_timestamp", "0")));
                        break;
                    case "GET /api/v1/apps/geolocation":
                        answer = geolocation(s.getInetAddress().getHostAddress());
                        break;
                    case "GET /api/v1/apps/home_tabs":
                        answer = homeTabs;
                        if (homeTabs.size() == 0) status = 404;
                        break;
                    case "GET /api/v1/podcasts/info":
                    case "GET /api/v1/podcasts/episodes":
                        answer = podcast(path.endsWith("info"), Long.parseLong(query.getOrDefault("podcast_id", "0")));
                        if (((JsonObject) answer).get("error_code").getAsInt() != 0) status = 404;
                        break;
                    case "GET /api/search":
                        answer = searchSongs(query.getOrDefault("term", ""), Integer.parseInt(query.getOrDefault("limit", "50")));
                        break;
                    default:
                        status = 404;
                        answer = error(404);
                }
            }
            byte[] json = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: application/json\r\nContent-Length: "
                    + json.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(json);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the connection is dropped
        }
    }

    /** "HMAC codename:token:signature" over "codename:token:path?query", as MetadataAPI signs it. */
    private boolean signatureValid(String authorization, String appCodename, String target) {
        if (authorization == null || !authorization.startsWith("HMAC ")) return false;
        String[] parts = authorization.substring(5).split(":", 3);
        if (parts.length != 3 || !parts[0].equals(appCodename)) return false;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey, "HmacSHA256"));
            byte[] expected = mac.doFinal((parts[0] + ":" + parts[1] + ":" + target).getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(expected).equals(parts[2]);
        } catch (Exception e) {
            return false;
        }
    }

    /** The track each radio plays at the requested time. */
    private JsonObject metadata(Map<String, String> query) {
        long time = Long.parseLong(query.get("time"));
        JsonArray list = new JsonArray();
        for (String radioId : query.get("radio_ids").split(",")) {
            TreeMap<Long, String[]> schedule = schedules.get(Long.parseLong(radioId));
            Map.Entry<Long, String[]> track = schedule != null ? schedule.floorEntry(time) : null;
            JsonObject item = new JsonObject();
            item.addProperty("radio_id", Long.parseLong(radioId));
            item.addProperty("no_metadata_available", track == null);
            if (track != null) {
                item.addProperty("artist_name", track.getValue()[0]);
                item.addProperty("track_name", track.getValue()[1]);
                item.addProperty("metadata", track.getValue()[0] + " - " + track.getValue()[1]);
            }
            list.add(item);
        }
        JsonObject answer = error(0);
        answer.add("radios_metadata", list);
        return answer;
    }

    private JsonObject statistics(String body) {
        JsonObject stats = JsonParser.parseString(body).getAsJsonObject();
        if (!stats.has("app_codename") || !stats.has("device_token")) {
            return error(400);
        }
        statistics.add(stats);
        return error(0);
    }

    /** Radios changed after the client's timestamp, and the newest change time. */
    private JsonObject radiosSince(long since) {
        long newest = since;
        JsonArray changed = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (Map.Entry<Long, Object[]> entry : radios.entrySet()) {
            long changedAt = (Long) entry.getValue()[0];
            if (changedAt <= since) continue;
            newest = Math.max(newest, changedAt);
            if (entry.getValue()[1] == null) {
                deleted.add(entry.getKey());
            } else {
                changed.add((JsonObject) entry.getValue()[1]);
            }
        }
        JsonObject answer = error(0);
        answer.addProperty("server_timestamp", newest);
        answer.add("radios", changed);
        answer.add("deleted_radio_ids", deleted);
        return answer;
    }

    /** The location of the longest given prefix of the caller's address. */
    private Object geolocation(String address) {
        String best = null;
        for (String prefix : ipRanges.keySet()) {
            if (address.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        if (best == null) return error(404);
        Object[] range = ipRanges.get(best);
        JsonObject answer = new JsonObject();
        answer.addProperty("latitude", (Double) range[0]);
        answer.addProperty("longitude", (Double) range[1]);
        answer.add("codes", gson.toJsonTree(range[2]));
        return answer;
    }

    /** A podcast's details or its episodes; error 404 for a podcast not given. */
    private JsonObject podcast(boolean info, long podcastId) {
        if (!podcasts.containsKey(podcastId)) return error(404);
        JsonObject answer = error(0);
        if (info) {
            answer.add("podcast", podcasts.get(podcastId));
        } else {
            answer.add("episodes", episodes.get(podcastId));
        }
        return answer;
    }

    /** Songs whose artist and title hold every word of the term, in the order they were given. */
    private JsonObject searchSongs(String term, int limit) {
        JsonArray results = new JsonArray();
        for (JsonObject song : songs) {
            String text = (song.get("artistName").getAsString() + " " + song.get("trackName").getAsString()).toLowerCase(Locale.US);
            boolean matches = !term.trim().isEmpty();
            // A song matches only when every word of the term appears in its joined artist and
            // title. Matches keep the order the songs were added in, while the iTunes search also
            // looks at other fields and orders results by relevance. For example, the term "the
            // bea" matches "The Beatles Help".
            for (String word : term.toLowerCase(Locale.US).trim().split("\\s+")) {
                matches &= text.contains(word);
            }
            // The limit has no upper bound here, while the iTunes search allows at most 200
            // results. It defaults to 50 in both.
            if (matches && results.size() < limit) results.add(song);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCount", results.size());
        answer.add("results", results);
        return answer;
    }

    private static JsonObject error(int code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", code);
        return answer;
    }

    private static Map<String, String> parseQuery(String query) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString("UTF-8");
    }
}
