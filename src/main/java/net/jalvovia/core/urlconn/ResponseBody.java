/*
 * Response body over an HttpURLConnection: it wraps the connection's input stream so that closing
 * the body also disconnects, and readString reads the whole stream as text.
 */
package net.jalvovia.core.urlconn;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public final class ResponseBody implements Closeable {
    public HttpURLConnection connection;
    public ConnectionInputStream stream;

    public ResponseBody(HttpURLConnection httpURLConnection) throws IOException {
        this.connection = httpURLConnection;
        // getInputStream may throw IOException; UrlConnectionResponse.body turns that into null.
        this.stream = new ConnectionInputStream(httpURLConnection.getInputStream(), connection);
    }

    @Override
    public final void close() {
        try {
            stream.close();
            connection.disconnect();
        } catch (Exception e) {
        }
    }

    public final String readString() {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            StringBuffer stringBuffer = new StringBuffer();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                // Every line, including the last, gets a trailing newline, so a body "a\r\nb"
                // comes back as "a\nb\n".
                stringBuffer.append(readLine + "\n");
            }
            String stringBuffer2 = stringBuffer.toString();
            close();
            return stringBuffer2;
        } catch (Exception e) {
            // On any failure the result is an empty string and the body is not closed here.
            return "";
        }
    }
}
