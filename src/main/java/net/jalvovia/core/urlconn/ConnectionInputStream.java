/*
 * Input stream wrapper that forwards each call to the underlying stream and, on close, also
 * disconnects the HttpURLConnection, so closing the body frees the connection. After close both
 * references are null and the remaining calls fall back to their null branches.
 */
package net.jalvovia.core.urlconn;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class ConnectionInputStream extends InputStream {
    public InputStream stream;
    public HttpURLConnection connection;

    public ConnectionInputStream(InputStream stream, HttpURLConnection connection) {
        this.stream = stream;
        this.connection = connection;
    }

    public final int available() throws IOException {
        if (stream != null) {
            return stream.available();
        }
        return 0;
    }

    /**
     * Nulling each field after its release makes a second close do nothing instead of closing or
     * disconnecting again.
     */
    public final void close() throws IOException {
        if (stream != null) {
            stream.close();
            stream = null;
        }
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    public final synchronized void mark(int i) {
        if (stream != null) {
            stream.mark(i);
        }
    }

    public final boolean markSupported() {
        if (stream != null) {
            return stream.markSupported();
        }
        return false;
    }

    /**
     * Once the stream is gone, every read variant, skip and available return 0.
     */
    public final int read() throws IOException {
        if (stream != null) {
            return stream.read();
        }
        return 0;
    }

    public final void reset() throws IOException {
        if (stream != null) {
            stream.reset();
        }
    }

    public final long skip(long j) throws IOException {
        if (stream != null) {
            return stream.skip(j);
        }
        return 0;
    }

    public final int read(byte[] bArr) throws IOException {
        if (stream != null) {
            return stream.read(bArr);
        }
        return 0;
    }

    public final int read(byte[] bArr, int i, int i2) throws IOException {
        if (stream != null) {
            return stream.read(bArr, i, i2);
        }
        return 0;
    }
}
