/*
 * Holds one HTTP answer and, at construction, parses its body into the given type with Gson, but
 * only when the code is 200.
 */
package p.haeg.adcore;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

/** One HTTP answer: its code and body, and the body parsed with Gson when a type is given. */
public class HttpResponse<T> {
    public final int code;
    @Nullable
    public final String body;
    @Nullable
    public final T data;
    @Nullable
    public final HttpCallback<T> callback;

    public HttpResponse(int code, @Nullable String body, @Nullable Class<T> type, @Nullable HttpCallback<T> callback) {
        this.code = code;
        this.body = body;
        this.callback = callback;
        T parsed = null;
        // Parsing is skipped when there is no type, no body or any code but 200, so data stays
        // null in those cases.
        if (type != null && body != null && isSuccessful()) {
            try {
                parsed = new Gson().fromJson(body, type);
            } catch (RuntimeException e) {
                Logger2.logException(e);
            }
        }
        this.data = parsed;
    }

    public boolean isSuccessful() {
        return code == 200;
    }

    /**
     * True when sending the same request again cannot help: a client error such as 400 or 413.
     */
    public boolean isRetryable() {
        // The range is 400 through 499, so 413 gives true and 500 or 200 give false.
        return code >= 400 && code < 500;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @Nullable
    public T getData() {
        return data;
    }

    @Nullable
    public T getResponseObject() {
        // Returns the same parsed object as getData.
        return data;
    }
}
