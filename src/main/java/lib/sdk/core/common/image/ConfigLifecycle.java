/*
 * A callback pair: onSuccess with a Result, or onError with a code, message and cause.
 */
package lib.sdk.core.common.image;

/**
 * Result of one image request.
 */
public interface ConfigLifecycle {
    void onSuccess(Result result);

    void onError(int errorCode, String errorMessage, Throwable cause);
}
