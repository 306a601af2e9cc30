/*
 * Stand-in for a radio station's stream server (no station can be reached from this machine): a
 * small HTTP server on 127.0.0.1 that serves a generated tone as a WAV stream, with ICY titles when
 * the player asks for them, and PLS and M3U playlists that point at it.
 */
package radio.serbia.stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class LocalStreamServer {

    public static final String STREAM_PATH = "/stream";
    public static final String PLS_PATH = "/stream.pls";
    public static final String M3U_PATH = "/stream.m3u";

    private static final int SAMPLE_RATE = 8000;
    private static final int ICY_INTERVAL = 4000;

    private final int seconds;
    private final String title;
    private ServerSocket socket;

    /**
     * A server whose stream lasts the given seconds and carries the given ICY title.
     */
    public LocalStreamServer(int seconds, String title) {
        this.seconds = seconds;
        this.title = title;
    }

    /**
     * Binds a free port on 127.0.0.1 and serves each connection on its own thread.
     */
    public LocalStreamServer start() throws IOException {
        socket = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    Thread worker = new Thread(() -> serve(client), "LocalStreamServer-client");
                    worker.setDaemon(true);
                    worker.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "LocalStreamServer");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            if (requestLine == null) return;
            String path = requestLine.split(" ")[1];
            boolean icy = false;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase(Locale.ROOT).startsWith("icy-metadata:") && line.trim().endsWith("1")) icy = true;
            }
            OutputStream out = c.getOutputStream();
            switch (path) {
                case STREAM_PATH:
                    writeStream(out, icy);
                    break;
                case PLS_PATH:
                    writeText(out, "audio/x-scpls", "[playlist]\nNumberOfEntries=1\nFile1=" + url(STREAM_PATH) + "\n");
                    break;
                case M3U_PATH:
                    writeText(out, "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Local\n" + url(STREAM_PATH) + "\n");
                    break;
                default:
                    out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            }
            out.flush();
        } catch (IOException ignored) {
            // The player closed the connection.
        }
    }

    private static void writeText(OutputStream out, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
    }

    private void writeStream(OutputStream out, boolean icy) throws IOException {
        String headers = "HTTP/1.0 200 OK\r\nContent-Type: audio/wav\r\nicy-name: Local\r\n"
                + (icy ? "icy-metaint: " + ICY_INTERVAL + "\r\n" : "") + "\r\n";
        out.write(headers.getBytes(StandardCharsets.ISO_8859_1));
        // The tone lasts the given seconds and then the stream ends, where a live station's stream
        // runs on.
        byte[] audio = tone();
        if (!icy) {
            out.write(audio);
            return;
        }
        for (int offset = 0; offset < audio.length; offset += ICY_INTERVAL) {
            out.write(audio, offset, Math.min(ICY_INTERVAL, audio.length - offset));
            out.write(icyBlock());
        }
    }

    private byte[] icyBlock() {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = (text.length + 15) / 16;
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        block.write(blocks);
        block.write(text, 0, text.length);
        block.write(new byte[blocks * 16 - text.length], 0, blocks * 16 - text.length);
        return block.toByteArray();
    }

    /**
     * 16-bit mono PCM at 8 kHz: a 440 Hz tone.
     */
    private byte[] tone() {
        int samples = SAMPLE_RATE * seconds;
        ByteBuffer buffer = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buffer.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        buffer.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            buffer.putShort((short) (Math.sin(i * 2 * Math.PI * 440 / SAMPLE_RATE) * 8000));
        }
        return buffer.array();
    }
}
