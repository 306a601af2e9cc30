/*
 * A subclass builds the HttpRequest; this base supplies a callback that hands the outcome to the
 * EventBinder, and keeps count of retries. Keeping a request and retrying it both follow
 * isCacheable by default, so overriding that one method switches off both.
 */
package p.haeg.adcore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One request to the SDK's backend: builds its HttpRequest, holds the report data, the expected
 * response type and the listener told of the result, and counts its retries.
 */
public abstract class BaseRequest<T> {
    /**
     * retries starts at 0, so canRetry allows three prepareRetry calls: after the third, retries
     * is 3 and canRetry is false.
     */
    public static final int MAX_RETRIES = 3;

    @Nullable
    protected final AdDataSink data;
    @Nullable
    protected final Class<T> responseType;
    /**
     * Not final: setEventBinder can replace it or set it to null after construction.
     */
    @Nullable
    protected EventBinder<T> listener;
    protected int retries;

    public BaseRequest(@Nullable AdDataSink data, @Nullable Class<T> responseType, @Nullable EventBinder<T> listener) {
        this.data = data;
        this.responseType = responseType;
        this.listener = listener;
    }

    public BaseRequest(@Nullable AdDataSink data) {
        this(data, null, null);
    }

    @NonNull
    public abstract HttpRequest<T> createRequest();

    /** Tells the listener, if one is set, how the request ended. */
    @NonNull
    protected HttpCallback<T> createCallback() {
        return new HttpCallback<T>() {
            @Override
            public void onSuccess(@NonNull String body, @NonNull String url, @Nullable T response) {
                // The listener field is read only when the response arrives, so a binder set or
                // cleared after createCallback still counts.
                if (listener != null) listener.onResult(FetchResult.SUCCESS, body, response);
            }

            @Override
            public void onFailure(String url, int code, @Nullable String message) {
                // On failure the message, which may be null, takes the body's place and the typed
                // response is null; the HTTP code is not passed on.
                if (listener != null) listener.onResult(FetchResult.FAILURE, message, null);
            }
        };
    }

    @Nullable
    public Class<T> getResponseClass() {
        return responseType;
    }

    @Nullable
    public EventBinder<T> getEventBinder() {
        return listener;
    }

    public void setEventBinder(@Nullable EventBinder<T> listener) {
        this.listener = listener;
    }

    /** A cacheable request is kept for a later retry when it fails. */
    public boolean isCacheable() {
        return true;
    }

    public boolean shouldPersist() {
        return isCacheable();
    }

    public boolean shouldRetry() {
        return isCacheable();
    }

    /** The body is passed on as text, not parsed. */
    public boolean isPlainResponse() {
        // The one-argument constructor leaves responseType null, which makes the response plain.
        return getResponseClass() == null;
    }

    /** True when the request may go out before the SDK has finished initialising. */
    public boolean shouldSkip() {
        return true;
    }

    public void prepareRetry() {
        retries++;
    }

    public boolean canRetry() {
        return retries < MAX_RETRIES;
    }

    public void notifyFinished() {
        // Resets the count, so a later send starts again with all three retries.
        retries = 0;
    }

    /** Drops the retries counted so far, so a flushed request gets its full number again. */
    public void cancel() {
        retries = 0;
    }

    protected void throwDebugMessage(@NonNull String message, boolean showToUser) {
        Logger2.log(message, showToUser);
    }
}
