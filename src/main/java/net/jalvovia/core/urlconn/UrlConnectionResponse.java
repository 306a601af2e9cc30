/*
 * Response view of a finished HttpURLConnection: status, message and headers are read from the
 * connection, and body and close both go through a new ResponseBody, whose close disconnects.
 */
package net.jalvovia.core.urlconn;

import net.jalvovia.core.Headers;
import net.jalvovia.core.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UrlConnectionResponse extends Response {
    public HttpURLConnection connection;

    public UrlConnectionResponse(HttpURLConnection connection) {
        this.connection = connection;
    }

    @Override
    public final ResponseBody body() {
        try {
            // Each call builds a new ResponseBody around the connection's input stream, or returns
            // null when that stream cannot be opened.
            return new ResponseBody(connection);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public final int code() {
        try {
            return connection.getResponseCode();
        } catch (Exception e) {
            // -1 marks a status that could not be read, which also makes isSuccessful false.
            return -1;
        }
    }

    @Override
    public final Headers headers() {
        ArrayList<String> arrayList = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            for (String str : entry.getValue()) {
                // Headers are flattened into alternating name and value entries, one pair per
                // value; Content-Range is dropped from 206 partial responses.
                if (!("Content-Range".equalsIgnoreCase(entry.getKey()) && code() == 206)) {
                    arrayList.add(entry.getKey());
                    arrayList.add(str);
                }
            }
        }
        return new Headers((String[]) arrayList.toArray(new String[arrayList.size()]));
    }

    @Override
    public final void close() {
        try {
            // Opens a body only to close it, which disconnects the connection; failures are
            // ignored.
            body().close();
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean isSuccessful() {
        // Success means a status from 200 through 299.
        return code() >= HttpURLConnection.HTTP_OK && code() < HttpURLConnection.HTTP_MULT_CHOICE;
    }

    @Override
    public final String message() throws IOException {
        return connection.getResponseMessage();
    }

    @Override
    public final String toString() {
        return "";
    }
}
