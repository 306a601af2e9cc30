package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes one HTTP call: method, URL, optional JSON body, headers and the callback for its
 * result.
 */
public class HttpRequest<T> {
    public final HttpMethod method;
    public final String url;
    public Map<String, String> headers;
    public JSONObject body;
    public HttpCallback<T> callback;
    public boolean enabled = true;

    /**
     * Constructs an HTTP request instance without a body, with the provided URL and callback.
     *
     * @param method The method of the API.
     * @param url    The URL of the HTTP request.
     */
    public HttpRequest(@NonNull HttpMethod method,
                       @NonNull String url, @NonNull HttpCallback<T> callback) {
        this(method, url, null, callback);
    }

    /**
     * Constructs an HTTP request instance with the provided URL, parameters, and callback.
     *
     * @param method   The method of the API.
     * @param url      The URL of the HTTP request.
     * @param body     The parameters/body of the HTTP request.
     * @param callback The callback for handling the HTTP response.
     */
    public HttpRequest(@NonNull HttpMethod method,
                       @NonNull String url,
                       @Nullable JSONObject body,
                       @NonNull HttpCallback<T> callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.callback = callback;
        initDefaults();
    }

    /**
     * Replaces any headers with a fresh map holding only the form-encoded content type and
     * re-enables the request.
     */
    public final void initDefaults() {
        headers = new HashMap<>();
        //set default request header
        headers.put("Content-type", "application/x-www-form-urlencoded");
        this.enabled = true;
    }

    /**
     * add Http headers to the request
     *
     * @param headers map of headers
     * @param enabled value returned by isEnabled
     */
    public void addHeaders(@NonNull Map<String, String> headers, boolean enabled) {
        // Entries with the same name overwrite existing ones, including the default content type.
        this.headers.putAll(headers);
        this.enabled = enabled;
    }

    @Nullable
    public Map<String, String> getHeaders() {
        return headers;
    }

    @NonNull
    public HttpMethod getMethod() {
        return method;
    }

    @NonNull
    public String getMethodName() {
        return method.toString();
    }

    @Nullable
    public String getBodyString() {
        return body != null ? body.toString() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpRequest<?> that = (HttpRequest<?>) o;
        // The callback takes part in equality, so two requests with the same URL and body but
        // different callbacks differ; hashCode uses the same fields.
        return method == that.method && Objects.equals(url, that.url) && Objects.equals(headers, that.headers) && Objects.equals(body, that.body) && Objects.equals(callback, that.callback);
    }

    @Nullable
    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        return JsonUtils2.getQuery(body);
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, url, headers, body, callback);
    }

    /**
     * returns a callback of the request.
     */
    @NonNull
    public HttpCallback<T> getCallback() {
        return this.callback;
    }

    /**
     * clears callback of the request.
     */
    public void clearCallback() {
        this.callback = null;
    }
}
