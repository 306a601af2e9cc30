/*
 * Runs one HTTPS request described by an HttpRequest and turns the reply into an HttpResponse.
 * call() checks the body size first: a body at or over the limit gets a 413 response without any
 * network use, and anything else goes to execute(). execute() opens the connection, sends headers
 * and any body, reads the success or error stream with readStream, and always disconnects.
 * Exceptions are reported rather than thrown, so callers get null when the request failed before a
 * response object was built.
 */
package p.haeg.adcore;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpRequestTask<T> implements CallableTask<HttpResponse<T>> {
    @NonNull
    public final HttpRequest<T> request;
    /**
     * Read once when the class loads; the default is 512 * 1024 = 524288.
     */
    public final static int requestSizeLimit = RemoteConfig.INSTANCE.getSdkConfigProvider().getInt("req_limit", 512 * 1024);

    @Nullable
    public final Class<T> responseType;

    public HttpRequestTask(@NonNull HttpRequest<T> request, @Nullable Class<T> responseType) {
        this.request = request;
        this.responseType = responseType;
    }

    @Nullable
    public final HttpResponse<T> execute(final String requestBody) {
        HttpsURLConnection connection = null;
        HttpResponse<T> returnValue = null;
        try {
            // An incomplete request throws a bare Exception so that the catch below reports it and
            // null is returned.
            if (request != null && request.getUrl() != null && request.getMethod() != null) {
                connection = (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(resolveUrl(request.getUrl())).openConnection());
            } else {
                Logger2.logError("BAD HttpRequest", true);
                throw new Exception();
            }

            // On API 21 and lower this replaces the process-wide default socket factory, which
            // affects every later HttpsURLConnection and not just this one.
            if(Build.VERSION.SDK_INT <=  Build.VERSION_CODES.LOLLIPOP) {
                SSLContext sslContext;
                sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            }

            // Each timeout is 30 seconds.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoInput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod(request.getMethodName());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            if (requestBody != null) {
                // Chunk length 0 picks the platform default, so the body is streamed without a
                // Content-Length header. Only a request with a body streams: a GET would otherwise
                // be refused by the JVM's connection.
                connection.setChunkedStreamingMode(0);
                connection.setDoOutput(true);
                DataOutputStream os = new DataOutputStream(connection.getOutputStream());
                // When the request reports isEnabled(), its encoded body is sent instead of the
                // requestBody argument; bytes use the platform default charset.
                os.write(request.isEnabled() ? request.getEncodedBody().getBytes() : requestBody.getBytes());
            }
            connection.connect();

            int responseCode = connection.getResponseCode();
            String response;

            // Only 200 reads the input stream. Any other code, including other 2xx codes, reads
            // the error stream, and an absent error stream gives an empty string.
            if(responseCode == HttpURLConnection.HTTP_OK)
            {
                response = readStream(connection.getInputStream());
            }
            else
            {
                InputStream errorStream = connection.getErrorStream();
                response = errorStream != null ? readStream(errorStream) : "";
            }

            returnValue=new HttpResponse<>(responseCode,response,responseType,request.getCallback());

            // The parsed object is logged only for a successful response that produced one.
            if (returnValue.isSuccessful() && returnValue.getResponseObject() != null) {
                Logger2.logDebug("Response As Object:\n" + returnValue.getResponseObject().toString(), true);
            }

        } catch (final Exception e) {
            ErrorReporter.report(e, "saved_exception", LogLevel.SDK_EXCEPTION, "exception", null);
        } catch (final OutOfMemoryError e) {
            Logger2.logException(e);
        }
        finally {
            // Runs on success and on every caught error, so the connection is released either way.
            if(connection != null) {
                connection.disconnect();
            }

        }
        return returnValue;
    }

    /**
     * The setting "appharbr.endpoint" (a system property such as https://127.0.0.1:8443) sends
     * every request to that server instead of the host in the URL; the path and query stay.
     */
    public static String resolveUrl(String url) throws java.net.MalformedURLException {
        String endpoint = System.getProperty("appharbr.endpoint");
        return endpoint == null || endpoint.isEmpty() ? url : endpoint + new URL(url).getFile();
    }

    @Override
    public HttpResponse<T> call() throws Exception {
        String body = request.getBodyString();
        if (body != null){
            // The limit counts chars, not bytes: a 524287-char body is sent, and a 524288-char
            // body returns 413 with no response body or type.
            if (body.length() < requestSizeLimit){
                return execute(body);
            } else {
                return new HttpResponse<>(HttpURLConnection.HTTP_ENTITY_TOO_LARGE,null,null,request.getCallback());
            }
        } else {
            // A null body goes to execute unchanged, so no output stream is opened.
            return execute(body);
        }
    }

    @Override
    public void release() {

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpRequestTask<?> that = (HttpRequestTask<?>) o;
        // Two tasks are equal when both request and responseType match; hashCode uses the same two
        // fields.
        return request.equals(that.request) && Objects.equals(responseType, that.responseType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(request, responseType);
    }

    /**
     * Lines are joined without their separators, so a reply "a\nb" becomes "ab".
     */
    public final String readStream(InputStream inputStream)
    {
        BufferedReader rd = null;
        StringBuffer response = new StringBuffer();
        try {
            rd = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = rd.readLine()) != null) {
                response.append(line);
            }

        } catch (IOException e) {
            // whatever was read so far is returned
        } finally {
            if (rd != null) {
                try {
                    rd.close();
                } catch (IOException ignored) {
                }
            }
        }
        return response.toString();
    }

}
