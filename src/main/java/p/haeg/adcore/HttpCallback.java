/*
 * Receives how one HTTP request ended: success with body, URL and parsed object, or failure with
 * URL, code and message.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** Told how one HTTP request ended; onSuccess gets the body first. */
public interface HttpCallback<T> {
    void onSuccess(@NonNull String body, @NonNull String url, @Nullable T response);

    void onFailure(String url, int code, @Nullable String message);
}
